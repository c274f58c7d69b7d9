// Stand-in for Firebase Remote Config's config cache (not served on Maven Central): keeps the
// latest container in memory; the static method is the deferred put ConfigTask runs.
package com.google.firebase.remoteconfig.internal;

public final class ConfigCacheClient {
  private ConfigContainer container;

  /** Puts the container into the cache. */
  public static synchronized void put(ConfigCacheClient cache, ConfigContainer container) {
    cache.container = container;
  }

  public synchronized ConfigContainer get() {
    return container;
  }
}
