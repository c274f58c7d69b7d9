package facebook.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.graph.ApplicationInitTask;
import app.graph.GraphSdk;

import org.junit.Test;

public class SessionInfoTest {
  @Test
  public void advertiserIdOnlyWhileInitialisedAndCollectionOn() {
    SessionInfo info = new SessionInfo();
    SessionInfo.setSessionId(info, "ad-id");
    if (!GraphSdk.isInitialized()) {
      assertNull(info.getSessionId());
      new ApplicationInitTask().call();
    }
    assertEquals("ad-id", info.getSessionId());
    GraphSdk.setAdvertiserIdCollectionEnabled(false);
    try {
      assertNull(info.getSessionId());
    } finally {
      GraphSdk.setAdvertiserIdCollectionEnabled(true);
    }
  }
}
