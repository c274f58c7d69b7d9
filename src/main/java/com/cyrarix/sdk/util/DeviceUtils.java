/*
 * Gives a per-device id: the system ANDROID_ID when set, else one random UUID stored in private
 * preferences, so later calls without an ANDROID_ID return that same value.
 */
package com.cyrarix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The ANDROID_ID, or where there is none a random id kept in the SDK's preferences.
     */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.isEmpty()) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences("cyrarix", Context.MODE_PRIVATE);
        id = preferences.getString("deviceKey", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk asynchronously, but the in-memory preferences hold the id at
            // once for the next call.
            preferences.edit().putString("deviceKey", id).apply();
        }
        return id;
    }
}
