// Stand-in for Firebase Remote Config's settings (not served on Maven Central): how often a fetch
// may run.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
  public final long minimumFetchIntervalSeconds;

  public FirebaseRemoteConfigSettings(long minimumFetchIntervalSeconds) {
    this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
  }
}
