package com.cyrarix.sdk.monitors.sharedprefs.source;

import android.content.Context;
import android.os.Build;

import java.io.File;

public abstract class SharedPreferencesUtil {

  /**
   * Builds dataDir/shared_prefs from the application info. The directory may not exist.
   */
  public static File getPreferencesDirectory(Context context) {
    return new File(context.getApplicationInfo().dataDir, "shared_prefs");
  }

  public static boolean deletePreferences(Context context, File preferencesDir, String preferencesName) {
    // Context.deleteSharedPreferences exists from API 24 (N). preferencesDir is used only below
    // that level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return context.deleteSharedPreferences(preferencesName);
    } else {
      // In older versions of android we don't have an API to delete preference file,
      // so the XML file itself is deleted.
      File prefFile = new File(preferencesDir, preferencesName + ".xml");
      return prefFile.delete();
    }
  }
}
