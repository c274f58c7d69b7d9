// Stand-in for Firebase Remote Config's fetched-config container (not served on Maven Central):
// the values and when they were fetched.
package com.google.firebase.remoteconfig.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConfigContainer {
  public final Map<String, String> values;
  public final long fetchTimeMillis;

  public ConfigContainer(Map<String, String> values, long fetchTimeMillis) {
    this.values = Collections.unmodifiableMap(new HashMap<>(values));
    this.fetchTimeMillis = fetchTimeMillis;
  }
}
