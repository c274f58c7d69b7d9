/*
 * Writes one PreferenceValue into a named private SharedPreferences file, choosing the typed put
 * call from the value's declared type. FLOAT, LONG and STRING_SET data go through helpers that
 * accept several boxed number types or any Collection. BOOLEAN, INTEGER and STRING data are cast
 * directly. apply saves the edit asynchronously.
 */
package com.cyrarix.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrarix.sdk.monitors.sharedprefs.model.PreferenceValue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class SharedPreferencesWriter {

    public final Context context;

    public SharedPreferencesWriter(Context context) {
        this.context = context;
    }

    public void write(String prefsName, String key, PreferenceValue value) throws ValueTypeMismatchException {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();

        switch (value.type) {
            case BOOLEAN:
                editor.putBoolean(key, (Boolean) value.data);
                break;

            case FLOAT:
                editor.putFloat(key, toFloat(value.data));
                break;

            case INTEGER:
                editor.putInt(key, (Integer) value.data);
                break;

            case LONG:
                editor.putLong(key, toLong(value.data));
                break;

            case STRING:
                editor.putString(key, (String) value.data);
                break;

            case STRING_SET:
                editor.putStringSet(key, toStringSet(value.data));
                break;

            default:
                // Any other type is refused before apply, so nothing is written.
                throw new ValueTypeMismatchException();
        }

        editor.apply();
    }

    /**
     * Widens an Integer and truncates a Double toward zero, so 2.9 becomes 2. Data that is not a
     * Long, Integer, Double or Float throws ClassCastException.
     */
    public final long toLong(Object data) {
        if (data instanceof Long) {
            return (Long) data;
        } else if (data instanceof Integer) {
            return (Integer) data;
        } else if (data instanceof Double) {
            return ((Double) data).longValue();
        } else {
            return ((Float) data).longValue();
        }
    }

    public final Set toStringSet(Object data) {
        // Copies into a new HashSet, so lists are accepted and duplicates collapse: [a, a, b]
        // stores {a, b}.
        return new HashSet((Collection) data);
    }

    /**
     * Double and Long values are rounded to the nearest float, so large longs can lose precision.
     */
    public final float toFloat(Object data) {
        if (data instanceof Double) {
            return ((Double) data).floatValue();
        } else if (data instanceof Integer) {
            return (Integer) data;
        } else if (data instanceof Long) {
            return (Long) data;
        } else {
            return (Float) data;
        }
    }
}
