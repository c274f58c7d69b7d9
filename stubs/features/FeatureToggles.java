// Stand-in for Facebook's servers that hand the SDK its feature gatekeepers: the gatekeeper values
// are kept in memory (set through setEnabled, as the server would answer) and are loaded at once.
package features;

import facebook.internal.ListenerPair;
import facebook.internal.ToggleListener;

import java.util.EnumSet;
import java.util.Set;

public final class FeatureToggles {
  private static final Set<ToggleFeature> ENABLED = EnumSet.noneOf(ToggleFeature.class);

  private FeatureToggles() {
  }

  /** Tells the listener whether the feature is on, once the gatekeepers are loaded. */
  public static void addListener(ToggleListener listener, ToggleFeature feature) {
    new ListenerPair(listener, feature).run();
  }

  public static synchronized boolean isEnabled(ToggleFeature feature) {
    return ENABLED.contains(feature);
  }

  public static synchronized void setEnabled(ToggleFeature feature, boolean enabled) {
    if (enabled) {
      ENABLED.add(feature);
    } else {
      ENABLED.remove(feature);
    }
  }
}
