/*
 * Checked error for a key absent from a named preferences file.
 */
package com.cyrarix.sdk.prefs;

public final class PreferenceNotFoundException extends Exception {

    public PreferenceNotFoundException(String key) {
        super("Preference does not contain " + key + " key");
    }
}
