package com.cyrarix.sdk.prefs;

import app.channel.PigeonUtils;

public final class PreferenceNotFoundException extends Exception {

    /**
     * Checked exception, so callers of readValue must handle a missing key.
     */
    public PreferenceNotFoundException(String key) {
        super(PigeonUtils.INSTANCE.joinThree("Preference does not contain ", key, " key"));
    }
}
