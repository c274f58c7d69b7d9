package facebook.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import app.graph.GraphSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VisibilityCheckerTest {
  @Before
  public void setUp() {
    GraphSdk.sdkInitialize(RuntimeEnvironment.getApplication());
    ShadowLog.clear();
  }

  private static long warnings() {
    return ShadowLog.getLogs().stream().filter(log -> log.type == Log.WARN && log.msg.contains("API 30+")).count();
  }

  @Test
  public void emptyVersionsWarnForTheMainAppOnly() {
    assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 30);
    assertTrue(new AppVisibility(2).getCache().isEmpty());
    assertEquals(1, warnings());
    new AppVisibility(1).refresh(true);
    assertEquals(1, warnings());
  }
}
