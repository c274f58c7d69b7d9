package com.cyrarix.sdk.monitors.log;

import android.util.Log;

/**
 * Logger whose calls are passed to the installed {@link LogSink}.
 * If no sink is installed, log calls are dropped.
 *
 * To install a sink, call {@link #setSink(LogSink)}.
 *
 * Example of usage:
 *
 * <pre>{@code
 * Logger.setSink(new Logger.LogSink() {
 *   public void write(int level, String tag, String message, Throwable exception) {
 *     // log event
 *   }
 * });
 * }</pre>
 *
 * To uninstall a sink, call {@link #clearSink()}.
 */
public class Logger {

  /**
   * There is a single sink for the whole process, and setSink replaces any previous one.
   */
  public static LogSink sink;

  public static void setSink(LogSink logSink) {
    sink = logSink;
  }

  public static void clearSink() {
    sink = null;
  }

  public static void v(String tag, String message) {
    log(Log.VERBOSE, tag, message);
  }

  public static void v(String tag, String message, Throwable exception) {
    log(Log.VERBOSE, tag, message, exception);
  }

  public static void d(String tag, String message) {
    log(Log.DEBUG, tag, message);
  }

  public static void d(String tag, String message, Throwable exception) {
    log(Log.DEBUG, tag, message, exception);
  }

  public static void i(String tag, String message) {
    log(Log.INFO, tag, message);
  }

  public static void i(String tag, String message, Throwable exception) {
    log(Log.INFO, tag, message, exception);
  }

  public static void w(String tag, String message) {
    log(Log.WARN, tag, message);
  }

  public static void w(String tag, String message, Throwable exception) {
    log(Log.WARN, tag, message, exception);
  }

  /**
   * Overloads that take only an exception pass an empty message.
   */
  public static void w(String tag, Throwable exception) {
    log(Log.WARN, tag, "", exception);
  }

  public static void e(String tag, String message) {
    log(Log.ERROR, tag, message);
  }

  public static void e(String tag, String message, Throwable exception) {
    log(Log.ERROR, tag, message, exception);
  }

  public static void wtf(String tag, String message) {
    log(Log.ASSERT, tag, message);
  }

  public static void wtf(String tag, String message, Throwable exception) {
    log(Log.ASSERT, tag, message, exception);
  }

  public static void wtf(String tag, Throwable exception) {
    log(Log.ASSERT, tag, "", exception);
  }

  /**
   * Same as passing a null exception.
   */
  public static void log(int level, String tag, String message) {
    log(level, tag, message, null);
  }

  public static void log(int level, String tag, String message, Throwable exception) {
    // Reading into a local stops a concurrent clearSink, between the null check and the call, from
    // causing a NullPointerException.
    LogSink logSink = sink;
    if (logSink != null) {
      logSink.write(level, tag, message, exception);
    }
  }

  public interface LogSink {
    void write(int level, String tag, String message, Throwable exception);
  }
}
