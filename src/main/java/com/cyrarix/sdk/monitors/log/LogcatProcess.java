package com.cyrarix.sdk.monitors.log;

import com.cyrarix.sdk.file.ProcessReader;
import com.cyrarix.sdk.report.ErrorReporter;
import com.cyrarix.sdk.report.SentryReporter;
import com.cyrarix.sdk.log.LogParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Android {@code logcat} tool with the given parameters and passes its output
 * lines to a listener; read errors are passed to an error listener.
 */
public final class LogcatProcess {

  public final LogParameters config;
  public final ProcessReader streamReader;
  public final LineListener lineListener;
  public final ErrorListener errorListener;

  public Process process;

  public LogcatProcess(LogParameters config, LineListener lineListener, ErrorListener errorListener) {
    this.config = config;
    this.lineListener = lineListener;
    this.errorListener = errorListener;
    this.streamReader = new ProcessReader();
  }

  /**
   * Can be called before start. Clearing process makes a repeat call skip destroy.
   */
  public void stop() {
    streamReader.stop();
    if (process != null) {
      process.destroy();
      process = null;
    }
  }

  /**
   * Stops any earlier run first so a restart never leaves two logcat processes or readers active.
   */
  public void start() throws IOException {
    // clear previous command
    stop();

    // start new process
    process = startLogcat(config);

    // set handler reader
    streamReader.start(process, new ProcessReader.OutputListener() {
      @Override
      public void onLine(String line) {
        lineListener.onLine(line);
      }

      @Override
      public void onError(String message, Throwable error) {
        // The Sentry reporter may be absent, but the error always reaches errorListener with a
        // prefix.
        ErrorReporter reporter = SentryReporter.getInstance();
        if (reporter != null) {
          reporter.reportError(new Exception(message, error));
        }
        errorListener.onError("Could not take logs data: " + message);
      }
    });
  }

  public static Process startLogcat(LogParameters config) throws IOException {
    List<String> command = new ArrayList<>();
    command.add("logcat");
    // The format flags are added only when legacyFormat is false. Epoch is added only alongside "-v
    // time".
    if (!config.legacyFormat) {
      command.add("-v");
      command.add("time");
      // Enable epoch format only if "-v time" argument was added.
      if (config.isUsingEpoch) {
        command.add("-v");
        command.add("epoch");
      }
    }

    if (config.pid != null) {
      command.add("--pid=" + config.pid);
    }

    // filter lines by expression
    if (config.message != null) {
      command.add("-e");
      command.add(config.message);
    }

    // silence CyraRix's own tag
    command.add("CyraRix" + ":S");

    // when a tag is given, silence all other tags
    String tag = "*";
    // "*:S" silences every tag, then the final spec re-enables only the given tag. Example: tag
    // "Net" with level "D" gives "logcat CyraRix:S *:S Net:D".
    if (config.tag != null) {
      command.add(tag + ":S");
      tag = config.tag;
    }

    // set log level for specified label
    command.add(tag + ":" + config.level);

    ProcessBuilder pb = new ProcessBuilder();
    pb.command(command);

    // Throws IOException if logcat cannot be launched.
    return pb.start();
  }

  public interface LineListener {
    void onLine(String line);
  }

  public interface ErrorListener {
    void onError(String message);
  }
}
