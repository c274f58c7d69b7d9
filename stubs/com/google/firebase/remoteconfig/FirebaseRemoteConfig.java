// Stand-in for Firebase Remote Config's client (not served on Maven Central): default values and
// settings kept in memory; the two static methods are the deferred calls ConfigTask runs.
package com.google.firebase.remoteconfig;

import config.ConfigPayload;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
  private final Map<String, String> defaults = new HashMap<>();
  private FirebaseRemoteConfigSettings settings;

  /** Sets the payload's values as defaults. */
  public static synchronized void setDefaults(FirebaseRemoteConfig config, ConfigPayload payload) {
    config.defaults.putAll(payload.getValues());
  }

  /** Applies the settings. */
  public static synchronized void setConfigSettings(FirebaseRemoteConfig config,
      FirebaseRemoteConfigSettings settings) {
    config.settings = settings;
  }

  public synchronized String getString(String key) {
    String value = defaults.get(key);
    return value == null ? "" : value;
  }

  public synchronized FirebaseRemoteConfigSettings getSettings() {
    return settings;
  }
}
