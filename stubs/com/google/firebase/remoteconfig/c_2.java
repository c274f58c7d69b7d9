// Stand-in for Firebase Remote Config's client (not served on Maven Central): default values and
// settings kept in memory; the two static methods are the deferred calls ConfigTask runs.
package com.google.firebase.remoteconfig;

import config.ConfigPayload;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
  private final Map<String, String> defaults = new HashMap<>();
  private b_2 settings;

  /** Sets the payload's values as defaults. */
  public static synchronized void a(c_2 config, ConfigPayload payload) {
    config.defaults.putAll(payload.getValues());
  }

  /** Applies the settings. */
  public static synchronized void b(c_2 config, b_2 settings) {
    config.settings = settings;
  }

  public synchronized String getString(String key) {
    String value = defaults.get(key);
    return value == null ? "" : value;
  }

  public synchronized b_2 getSettings() {
    return settings;
  }
}
