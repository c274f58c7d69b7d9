/*
 * Checks that ConfigTask runs a different call for each number passed first: 1 applies a
 * ConfigPayload's values to FirebaseRemoteConfig, 2 sets its settings and 3 stores a
 * ConfigContainer in the cache client. It also checks that CallableRunner hands back its
 * callable's result, or null when the callable throws.
 */
package facebook.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import config.ConfigPayload;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ConfigTaskTest {
  @Test
  public void eachKindRunsItsCall() throws Exception {
    CallableRunner runner = new CallableRunner(() -> "loaded");
    assertEquals("loaded", runner.getValue());

    FirebaseRemoteConfig config = new FirebaseRemoteConfig();
    new ConfigTask(1, config, new ConfigPayload(Collections.singletonMap("color", "blue"))).call();
    assertEquals("blue", config.getString("color"));
    FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings(3600);
    new ConfigTask(2, config, settings).call();
    assertSame(settings, config.getSettings());

    ConfigCacheClient cache = new ConfigCacheClient();
    ConfigContainer container = new ConfigContainer(Collections.singletonMap("k", "v"), 1L);
    new ConfigTask(3, cache, container).call();
    assertSame(container, cache.get());
  }

  @Test
  public void runnerReleasesWaitersWhenTheCallableThrows() {
    // A raw Callable lets a lambda that only throws compile; getValue must still return, with
    // null, rather than wait forever for a value.
    Callable failing = () -> {
      throw new IllegalStateException("boom");
    };
    assertNull(new CallableRunner(failing).getValue());
  }

}
