/*
 * Static helper that tags a raw SharedPreferences.getAll value with a PreferenceValue type chosen
 * by its runtime class.
 */
package com.cyrarix.sdk.monitors.sharedprefs;

import com.cyrarix.sdk.monitors.sharedprefs.model.PreferenceValue;

import java.util.Set;

/**
 * Tags a raw value from SharedPreferences.getAll with its type.
 */
public final class PreferenceValueConverter {

    private PreferenceValueConverter() {
    }

    /**
     * Checks run in order, and anything that is not a Boolean, Float, Integer, Long or Set, such
     * as a String, a Double or null, is tagged STRING.
     */
    public static PreferenceValue convert(Object raw) {
        if (raw instanceof Boolean) {
            return new PreferenceValue(PreferenceValue.Type.BOOLEAN, raw);
        } else if (raw instanceof Float) {
            return new PreferenceValue(PreferenceValue.Type.FLOAT, raw);
        } else if (raw instanceof Integer) {
            return new PreferenceValue(PreferenceValue.Type.INTEGER, raw);
        } else if (raw instanceof Long) {
            return new PreferenceValue(PreferenceValue.Type.LONG, raw);
        } else if (raw instanceof Set) {
            return new PreferenceValue(PreferenceValue.Type.STRING_SET, raw);
        } else {
            return new PreferenceValue(PreferenceValue.Type.STRING, raw);
        }
    }
}
