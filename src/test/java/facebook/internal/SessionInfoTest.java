/*
 * Checks that SessionInfo gives its advertiser id only while GraphSdk is initialised and
 * advertiser id collection is on. The test initialises the SDK itself when needed and switches
 * collection back on afterwards so that later tests see it enabled.
 */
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
    SessionInfo.setAdvertiserId(info, "ad-id");
    if (!GraphSdk.isInitialized()) {
      assertNull(info.getAdvertiserId());
      new ApplicationInitTask().call();
    }
    assertEquals("ad-id", info.getAdvertiserId());
    GraphSdk.setAdvertiserIdCollectionEnabled(false);
    try {
      assertNull(info.getAdvertiserId());
    } finally {
      GraphSdk.setAdvertiserIdCollectionEnabled(true);
    }
  }
}
