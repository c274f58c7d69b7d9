// Stand-in for Firebase Remote Config's config cache (not served on Maven Central): keeps the
// latest container in memory; the static method is the deferred put ConfigTask runs.
package com.google.firebase.remoteconfig.internal;

public final class f_2 {
  private h_2 container;

  /** Puts the container into the cache. */
  public static synchronized void a(f_2 cache, h_2 container) {
    cache.container = container;
  }

  public synchronized h_2 get() {
    return container;
  }
}
