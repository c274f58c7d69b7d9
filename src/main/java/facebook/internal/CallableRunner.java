package facebook.internal;

import app.graph.GraphSdk;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

/** Runs a callable once in the background; {@link #getValue()} waits for its value. */
public final class CallableRunner {
  private final CountDownLatch latch = new CountDownLatch(1);
  private Object value;

  public CallableRunner(Callable callable) {
    GraphSdk.getExecutor().execute(new FutureTask(new ConfigTask(0, this, callable)));
  }

  /** Stores the callable's value and releases the waiters, also when the callable throws. */
  public static void runTask(CallableRunner runner, Callable callable) throws Exception {
    try {
      runner.value = callable.call();
    } finally {
      runner.latch.countDown();
    }
  }

  /** The value, or null when interrupted while waiting or when the callable threw. */
  public Object getValue() {
    try {
      latch.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
    return value;
  }
}
