/*
 * Checks that each ProcessCallback writes its response's error text, or null on success, into its
 * own index of the shared array and counts the shared latch down once, leaving 1 of 3 after two
 * completions.
 */
package facebook.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.graph.GraphResponse;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;

public class ProcessCallbackTest {
  @Test
  public void storesEachResponseAtItsIndexAndCountsDown() {
    String[] errors = new String[3];
    CountDownLatch latch = new CountDownLatch(3);
    ProcessFinisher owner = new ProcessFinisher();
    new ProcessCallback(errors, 2, owner, latch).onCompleted(new GraphResponse(null, "bad token"));
    new ProcessCallback(errors, 0, owner, latch).onCompleted(new GraphResponse(new JSONObject(), null));
    assertArrayEquals(new String[] {null, null, "bad token"}, errors);
    assertEquals(1, latch.getCount());
  }
}
