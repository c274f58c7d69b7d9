/*
 * Collects log events from two sources and forwards them through the monitor's sendEvent: lines
 * from a running logcat process, and calls made through the static Logger. setup must run before
 * start, because start and stop use the LogcatReader and LogcatProcess that setup builds. setup
 * also reads legacyFormat at that moment, so useLegacyFormat affects the main process only when it
 * is called before setup. Logcat lines go from LogcatProcess to LogcatReader, which parses them
 * into SYSTEM-scoped events and hands them to LogcatEventListener for filtering. Logger calls
 * reach LoggerListener as USER-scoped events and skip the filter.
 */
package com.cyrarix.sdk.monitors.log;

import android.os.Build;
import android.util.Log;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.commands.logs.SendTestLogCommand;
import com.cyrarix.sdk.commands.logs.ValidateLogcatCommand;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.log.LogParameters;
import com.cyrarix.sdk.log.LogScope;
import com.cyrarix.sdk.monitors.commands.CommandCallback;
import com.cyrarix.sdk.monitors.commands.CommandsRegistry;
import com.cyrarix.sdk.monitors.commands.Responder;
import com.cyrarix.sdk.monitors.log.model.LogEvent;
import com.cyrarix.sdk.monitors.log.model.LogLevel;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TimeZone;

public class LogMonitor extends Monitor {

  /**
   * Passes every event through unchanged, so the no-argument constructor sends all logcat events.
   */
  public static final Filter NO_FILTER = new Filter() {
    @Override
    public LogEvent filter(LogEvent event) {
      return event;
    }
  };

  public final boolean enabled;
  public final Filter filter;
  /**
   * Read once when the monitor is built, and every event reports this zone's ID.
   */
  public final TimeZone timeZone = TimeZone.getDefault();
  public final LoggerListener loggerListener = new LoggerListener();
  public final SystemEventFactory systemEventFactory = new SystemEventFactory();
  
  public LogcatReader logcatReader;
  public LogcatProcess logcatProcess;
  /**
   * Defaults to true below Android O; setup and the validate command read it when they build log
   * parameters.
   */
  public boolean legacyFormat = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

  public LogMonitor() {
    this(NO_FILTER);
  }

  public LogMonitor(Filter filter) {
    this.enabled = true;
    this.filter = filter;
  }

  @Override
  public String getId() {
    return "logs";
  }

  @Override
  public void installDebugCommands(CommandsRegistry registry) {
    registry.register(SendTestLogCommand.class, new CommandCallback<SendTestLogCommand>() {
      @Override
      public void exec(SendTestLogCommand cmd, Responder responder) {
        Logger.i("CyraRix", cmd.message);
        responder.ok();
      }
    });

    registry.register(ValidateLogcatCommand.class, new CommandCallback<ValidateLogcatCommand>() {
      @Override
      public void exec(ValidateLogcatCommand cmd, final Responder responder) {
        // Starts a separate logcat process, where the first line or the first error answers the
        // responder and stops that process.
        final LogParameters logParameters = new LogParameters(legacyFormat, true);
        // An array so the anonymous listeners can change it; it keeps later lines or errors from
        // answering the responder a second time.
        final boolean[] complete = {false};
        try {
          // The listeners are created before the process exists, so they reach it through this
          // holder to stop it.
          final ProcessHolder holder = new ProcessHolder();
          holder.logcatProcess = new LogcatProcess(logParameters,
              new LogcatProcess.LineListener() {
                @Override
                public void onLine(String line) {
                  if (!complete[0]) {
                    responder.ok("Log event received");
                    holder.stop();
                    complete[0] = true;
                  }
                }
              },
              new LogcatProcess.ErrorListener() {
                @Override
                public void onError(String message) {
                  if (!complete[0]) {
                    responder.error(message);
                    holder.stop();
                    complete[0] = true;
                  }
                }
              });
          holder.logcatProcess.start();
          CyrarixLogger.i("DEBUG");
        } catch (Throwable e) {
          // Any failure while starting, including IOException, goes to the responder as an error.
          responder.error(e);
        }
      }
    });
  }

  @Override
  public void setup() {
    logcatReader = new LogcatReader(
        new LogParser(systemEventFactory, legacyFormat, true),
        new LogcatEventListener()
    );
    logcatProcess = new LogcatProcess(
        new LogParameters(legacyFormat, true),
        logcatReader,
        new ErrorHandler()
    );
  }

  @Override
  public void start() {
    // From here until stop clears the sink, Logger calls are sent as USER events.
    Logger.setSink(loggerListener);

    // The reader starts first so its consumer thread is already taking from the queue when the
    // process begins producing lines.
    try {
      logcatReader.start();
      logcatProcess.start();
    } catch (IOException e) {
      sendError(e);
      CyrarixLogger.e(e);
    }
  }

  @Override
  public void stop() {
    Logger.clearSink();
    // The process stops before the reader, so no new lines are queued once the consumer thread is
    // interrupted.
    logcatProcess.stop();
    logcatReader.stop();
  }

  /**
   * By default, log monitor will use legacy logcat format for
   * Android API before Android O and new LF for all other Android releases.
   * This method allows to override log format.
   */
  public LogMonitor useLegacyFormat(boolean legacy) {
    legacyFormat = legacy;
    return this;
  }

  public interface Filter {
    LogEvent filter(LogEvent event);
  }

  public final class LogcatEventListener implements LogEventListener {
    @Override
    public void onLogEvent(LogEvent event) {
      // A filter returns null to drop an event, or the event to send in its place.
      LogEvent filtered = filter.filter(event);
      if (filtered != null) {
        sendEvent(filtered);
      }
    }
  }

  public final class ErrorHandler implements LogcatProcess.ErrorListener {
    @Override
    public void onError(String message) {
      sendError(message);
    }
  }

  public final class LoggerListener implements Logger.LogSink {
    @Override
    public void write(int level, String tag, String message, Throwable exception) {
      // Appends the printed stack trace to the message, so "failed" becomes "failed", a newline,
      // then the trace.
      if (exception != null) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        message += "\n" + stackTrace;
      }
      LogEvent logEvent = new LogEvent(
          System.currentTimeMillis(),
          toLogLevel(level),
          LogScope.USER,
          timeZone.getID(),
          android.os.Process.myPid(),
          tag,
          message
      );

      sendEvent(logEvent);
    }

    /**
     * Levels outside the five listed cases fall through to VERBOSE, the same as Log.VERBOSE.
     */
    public final LogLevel toLogLevel(int level) {
      switch (level) {
        case Log.DEBUG:
          return LogLevel.DEBUG;
        case Log.INFO:
          return LogLevel.INFO;
        case Log.WARN:
          return LogLevel.WARN;
        case Log.ERROR:
          return LogLevel.ERROR;
        case Log.ASSERT:
          return LogLevel.ASSERT;
        case Log.VERBOSE:
        default:
          return LogLevel.VERBOSE;
      }
    }
  }

  public final class SystemEventFactory implements LogParser.LogEventFactory {
    @Override
    public LogEvent create(long timestamp, LogLevel level, String tag, String message) {
      // Differs from USER events in scope and in taking the timestamp from the parsed line rather
      // than the clock.
      return new LogEvent(timestamp, level, LogScope.SYSTEM, timeZone.getID(), android.os.Process.myPid(), tag, message);
    }
  }

  /**
   * Stop does nothing while logcatProcess is still null.
   */
  public static class ProcessHolder {
    public LogcatProcess logcatProcess;

    public void stop() {
      if (logcatProcess != null) {
        logcatProcess.stop();
      }
    }
  }
}
