// Stand-in for Firebase Remote Config's settings (not served on Maven Central): how often a fetch
// may run.
package com.google.firebase.remoteconfig;

public final class b_2 {
  public final long minimumFetchIntervalSeconds;

  public b_2(long minimumFetchIntervalSeconds) {
    this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
  }
}
