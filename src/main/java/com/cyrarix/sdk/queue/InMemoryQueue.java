/*
 * Buffers channel events in memory and hands each batch to a Consumer on a fixed schedule. Events
 * are appended by tasks submitted to the executor, and the periodic flush also runs on that
 * executor. start schedules the flush and stop cancels it; start calls stop first, so only one
 * flush task is scheduled at a time.
 */
package com.cyrarix.sdk.queue;

import com.google.common.base.Preconditions;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.protocol.Envelope;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class InMemoryQueue {

  public final ScheduledExecutorService executor;

  public final Consumer consumer;

  public final List<Envelope.ChannelEvent> queue = new ArrayList<>();

  /**
   * Handle of the periodic flush task; it is null before start and after stop.
   */
  public ScheduledFuture flushTask;

  public InMemoryQueue(
      ScheduledExecutorService executor,
      Consumer consumer
  ) {
    if (consumer == null) {
      throw new NullPointerException("consumer must not be null");
    }
    this.executor = executor;
    this.consumer = consumer;
  }

  public boolean isEmpty() {
    return queue.isEmpty();
  }

  public synchronized void start(long flushInterval) {
    CyrarixLogger.d("Start in-memory queue with interval=%d", flushInterval);
    Preconditions.checkArgument(flushInterval > 0, "flushInterval must be more than 0");

    stop();

    // An initial delay of 0 runs the first flush as soon as the executor picks it up; later runs
    // follow every flushInterval milliseconds.
    flushTask = executor.scheduleAtFixedRate(
        new Runnable() {
          @Override
          public void run() {
            flush();
          }
        },
        0, flushInterval, TimeUnit.MILLISECONDS);
  }

  public synchronized void stop() {
    CyrarixLogger.d("Stop in-memory queue");

    if (flushTask != null) {
      flushTask.cancel(false);
      flushTask = null;
    }
  }

  public synchronized void add(final Envelope.ChannelEvent event) {
    if (event == null) {
      throw new NullPointerException("event must not be null");
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        queue.add(event);
      }
    });
  }

  public void clear() {
    if (!isEmpty()) {
      queue.clear();
    }
  }

  public final void flush() {
    if (isEmpty()) {
      return;
    }
    try {
      // The consumer receives the live list, not a copy, and the list is cleared afterwards even
      // when the consumer threw, so that batch is dropped.
      consumer.accept(queue);
    } catch (RuntimeException e) {
      // A throw would cancel the scheduled flushes for good.
      CyrarixLogger.e(e);
    }
    queue.clear();
  }

  public interface Consumer {
    void accept(List<Envelope.ChannelEvent> queue);
  }
}
