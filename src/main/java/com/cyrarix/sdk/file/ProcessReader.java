/*
 * Runs a child process's standard output through a listener line by line on a background thread,
 * while a helper thread gathers its error output into one string. start stops any earlier reader
 * and launches a new thread running createReaderTask; stop only interrupts that thread. The task
 * reports each output line through onLine. Once the output ends and the error thread has finished,
 * it reports the collected errors once through onError with a null throwable. An exception instead
 * goes to onError with its message and cause.
 */
package com.cyrarix.sdk.file;

import com.cyrarix.sdk.core.util.CyrarixLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ProcessReader {
    /**
     * Both methods run on the reader thread, not on the thread that called start.
     */
    public interface OutputListener {
        void onLine(String line);
        void onError(String error, Throwable throwable);
    }

    /**
     * Holds only the most recently started reader thread.
     */
    public Thread thread;

    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void start(Process process, OutputListener listener) {
        stop();
        thread = new Thread(
                createReaderTask(process, listener),
                "Process reader thread: " + process.toString()
        );
        thread.start();
    }

    public final Runnable createReaderTask(final Process process, final OutputListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                BufferedReader inputReader = null;
                BufferedReader errorReader = null;
                try {
                    InputStream inputStream = process.getInputStream();
                    InputStream errorStream = process.getErrorStream();

                    // Failure is signalled through the catch below, where onError gets a null
                    // message together with this exception.
                    if (inputStream == null) throw new IOException();

                    inputReader = new BufferedReader(
                            new InputStreamReader(inputStream, Charset.defaultCharset())
                    );

                    errorReader = new BufferedReader(
                            new InputStreamReader(errorStream, Charset.defaultCharset())
                    );

                    // Error output is drained on its own thread meanwhile, so a process that fills
                    // the error pipe before closing its standard output does not block.
                    final BufferedReader errors = errorReader;
                    // Appended to only by errorThread and read only after join, which makes its
                    // contents visible to this thread.
                    final StringBuilder errorBuilder = new StringBuilder();
                    Thread errorThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String line;
                                while ((line = errors.readLine()) != null) {
                                    errorBuilder.append(line).append("\n");
                                }
                            } catch (IOException e) {
                                CyrarixLogger.e(e);
                            }
                        }
                    });
                    errorThread.start();

                    String line;
                    // Ends when standard output reaches end of stream; each line is passed on
                    // without its line terminator.
                    while ((line = inputReader.readLine()) != null) {
                        listener.onLine(line);
                    }

                    // error output is delivered as one block after the process output ends
                    errorThread.join();

                    if (errorBuilder.length() > 0) {
                        listener.onError(errorBuilder.toString(), null);
                    }

                } catch (Exception e) {
                    // Also receives InterruptedException from join and any exception thrown by the
                    // listener's onLine.
                    listener.onError(e.getMessage(), e);
                } finally {
                    // Closing each reader also closes the process stream it wraps.
                    try {
                        if (inputReader != null) {
                            inputReader.close();
                        }

                        if (errorReader != null) {
                            errorReader.close();
                        }
                    } catch (IOException e) {
                        CyrarixLogger.e(e);
                    }
                }
            }
        };
    }
}
