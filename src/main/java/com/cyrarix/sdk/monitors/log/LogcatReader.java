/*
 * Moves logcat lines from the process reader's callback onto a dedicated consumer thread through
 * an unbounded queue, where each line is parsed and passed to the event sink. onLine only
 * enqueues, so parsing and the sink's work happen on the consumer thread. start stops any earlier
 * consumer before launching a new one, and stop interrupts the thread and clears the running flag.
 */
package com.cyrarix.sdk.monitors.log;

import com.cyrarix.sdk.monitors.log.model.LogEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LogcatReader implements LogcatProcess.LineListener {

  public final LogParser parser;
  public final LogEventListener eventSink;
  /**
   * Unbounded, so put does not wait for space; lines left here after stop are taken by the
   * consumer from the next start.
   */
  public final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
  public final AtomicBoolean running = new AtomicBoolean(false);
  
  public Thread thread;

  public LogcatReader(LogParser parser, LogEventListener eventSink) {
    this.parser = parser;
    this.eventSink = eventSink;
  }

  public void start() {
    stop();
    running.set(true);
    thread = new Thread(new Consumer(), "Logcat Consumer Thread");
    thread.start();
  }

  public void stop() {
    if (thread != null) {
      thread.interrupt();
    }
    running.set(false);
  }

  @Override
  public void onLine(String line) {
    try {
      lines.put(line);
    } catch (InterruptedException e) {
      // ignore
    }
  }

  public class Consumer implements Runnable {
    @Override
    public void run() {
      // The interrupt from stop wakes take() and ends this consumer, even when a restart has
      // already set the flag again for the next one.
      while (running.get()) {
        try {
          String line = lines.take();
          LogEvent log = parser.parseLine(line);
          eventSink.onLogEvent(log);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }
}
