// Stand-in for the Facebook SDK's server-side feature gatekeepers: the features the SDK asks about.
package features;

import facebook.internal.ToggleCallback;

public enum ToggleFeature implements ToggleCallback {
  ErrorReport;

  @Override
  public boolean isOn() {
    return FeatureToggles.isEnabled(this);
  }
}
