/*
 * Provides SharedPreferences only for a fixed set of allowed names and limits deletion to those
 * names. The map is built on the first request and reused after that. Its observer does nothing,
 * so the set of files does not change at run time.
 */
package com.cyrarix.sdk.monitors.sharedprefs.source;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrarix.sdk.core.util.CyrarixLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AllowListSharedPreferencesSource implements SharedPreferencesSource {

  public final Context context;
  public final Set<String> allowedNames;
  /**
   * Null until the first provideApplicationSharedPreferences call fills it.
   */
  public Map<String, SharedPreferences> cache;

  public AllowListSharedPreferencesSource(Context context, Set<String> allowedNames) {
    this.context = context;
    this.allowedNames = allowedNames;
  }

  @Override public SharedPreferencesSourceObserver createSharedPreferencesSourceObserver() {
    return new NoOpSharedPreferencesSourceObserver();
  }

  @Override public boolean deleteSharedPreferences(String preferencesName) {
    if (isAllowed(preferencesName)) {
      return SharedPreferencesUtil.deletePreferences(context,
          SharedPreferencesUtil.getPreferencesDirectory(context), preferencesName);
    } else {
      // Names outside the allow list are refused with false, without touching storage.
      CyrarixLogger.d("File %s cannot be deleted because it's not included", preferencesName);
      return false;
    }
  }

  @Override public Map<String, SharedPreferences> provideApplicationSharedPreferences() {
    if (cache == null) {
      // A later deleteSharedPreferences call does not clear this cached map, so a deleted name
      // stays listed.
      cache = loadPreferences(context, allowedNames);
    }
    return cache;
  }

  public final boolean isAllowed(String name) {
    return allowedNames.contains(name);
  }

  public static Map<String, SharedPreferences> loadPreferences(
      Context context, Set<String> names) {
    Map<String, SharedPreferences> result = new HashMap<>();

    for (String name : names) {
      // Every allowed name gets an entry, whether or not a file for it exists yet.
      result.put(name, context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    return Collections.unmodifiableMap(result);
  }

  public static class NoOpSharedPreferencesSourceObserver extends SharedPreferencesSourceObserver {

    @Override public void start() {
      // NOOP
    }

    @Override public void stop() {
      // NOOP
    }
  }
}
