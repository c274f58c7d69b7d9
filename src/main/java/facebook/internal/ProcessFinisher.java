package facebook.internal;

import app.graph.GraphResponse;

import java.util.concurrent.CountDownLatch;

/** Finishes one of several graph requests run in parallel and awaited on one latch. */
public final class ProcessFinisher {
  /** Keeps the response's error (null when it succeeded) at its index, then counts the latch down. */
  public static void finish(String[] errors, int index, ProcessFinisher owner, CountDownLatch latch, GraphResponse response) {
    try {
      errors[index] = response.getError();
    } finally {
      latch.countDown();
    }
  }
}
