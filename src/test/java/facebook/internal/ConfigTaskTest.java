package facebook.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.firebase.remoteconfig.b_2;
import com.google.firebase.remoteconfig.c_2;
import com.google.firebase.remoteconfig.internal.f_2;
import com.google.firebase.remoteconfig.internal.h_2;

import config.ConfigPayload;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ConfigTaskTest {
  @Test
  public void eachKindRunsItsCall() throws Exception {
    CallableRunner runner = new CallableRunner(() -> "loaded");
    assertEquals("loaded", runner.getValue());

    c_2 config = new c_2();
    new ConfigTask(1, config, new ConfigPayload(Collections.singletonMap("color", "blue"))).call();
    assertEquals("blue", config.getString("color"));
    b_2 settings = new b_2(3600);
    new ConfigTask(2, config, settings).call();
    assertSame(settings, config.getSettings());

    f_2 cache = new f_2();
    h_2 container = new h_2(Collections.singletonMap("k", "v"), 1L);
    new ConfigTask(3, cache, container).call();
    assertSame(container, cache.get());
  }

  @Test
  public void runnerReleasesWaitersWhenTheCallableThrows() {
    Callable failing = () -> {
      throw new IllegalStateException("boom");
    };
    assertNull(new CallableRunner(failing).getValue());
  }

}
