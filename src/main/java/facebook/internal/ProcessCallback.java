/*
 * Forwards a completed graph response to ProcessFinisher.finish, along with the shared errors
 * array, this callback's index, its owner and a CountDownLatch, all fixed at construction.
 */
package facebook.internal;

import app.graph.GraphRequestCallback;
import app.graph.GraphResponse;

import java.util.concurrent.CountDownLatch;

public final class ProcessCallback implements GraphRequestCallback {
  public final ProcessFinisher owner;
  public final String[] errors;
  /**
   * Position of this request, passed unchanged to finish with the shared errors array.
   */
  public final int index;
  public final CountDownLatch latch;

  public ProcessCallback(String[] errors, int index, ProcessFinisher owner, CountDownLatch latch) {
    this.owner = owner;
    this.errors = errors;
    this.index = index;
    this.latch = latch;
  }

  @Override
  public final void onCompleted(GraphResponse graphResponse) {
    ProcessFinisher.finish(errors, index, owner, latch, graphResponse);
  }
}
