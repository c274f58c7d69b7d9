/*
 * Reads one value from a named private SharedPreferences file and converts it to a
 * PreferenceValue.
 */
package com.cyrarix.sdk.prefs;

import android.content.Context;

import com.cyrarix.sdk.monitors.sharedprefs.PreferenceValueConverter;
import com.cyrarix.sdk.monitors.sharedprefs.model.PreferenceValue;

public final class SharedPreferencesReader {

    public final Context context;

    public SharedPreferencesReader(Context context) {
        this.context = context;
    }

    public PreferenceValue readValue(String prefsName, String key) throws PreferenceNotFoundException {
        // getAll holds every stored entry, so the key is found whatever type it was stored with.
        Object raw = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getAll()
                .get(key);

        // A missing key becomes a checked exception rather than a null result.
        if (raw == null) {
            throw new PreferenceNotFoundException(key);
        }

        return PreferenceValueConverter.convert(raw);
    }
}
