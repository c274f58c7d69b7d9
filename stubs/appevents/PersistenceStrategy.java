// Stands for the Facebook SDK's anonymous app-device id: made once per install and kept in the app's
// shared preferences.
package appevents;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public enum PersistenceStrategy {
    DEFAULT;

    private static final String PREFS = "appevents.anonymous";
    private static final String KEY = "anonymousAppDeviceGUID";

    public synchronized String create(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
