// Stand-in for Firebase Remote Config's default values (not served on Maven Central): parameter
// keys and their string values.
package config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConfigPayload {
  private final Map<String, String> values;

  public ConfigPayload(Map<String, String> values) {
    this.values = Collections.unmodifiableMap(new HashMap<>(values));
  }

  public Map<String, String> getValues() {
    return values;
  }
}
