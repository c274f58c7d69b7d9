/*
 * Tests LogMonitor through a MonitorHarness that also holds a CommandsMonitor with the log
 * monitor's debug commands. setUp installs a filter that upper-cases the message of events tagged
 * with this instance's net tag and returns null for any other event. Both tags end in
 * System.nanoTime, so lines from earlier runs cannot match them. Other tests check that restarting
 * the logcat reader ends the old reader thread, that ProcessReader keeps delivering lines while a
 * large error stream is written, that Logger calls arrive as user events, and what the debug
 * commands answer.
 */
package com.cyrarix.sdk.monitors.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.file.ProcessReader;
import com.cyrarix.sdk.monitors.commands.CommandsMonitor;
import com.cyrarix.sdk.monitors.commands.CommandsRegistry;
import com.cyrarix.sdk.monitors.log.model.LogEvent;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The log monitor as SessionHost joins it, reading logcat through the stand-in in stubs/bin. The
 * stand-in replays the whole log file, so the filter keeps only this test's own tag.
 */
@RunWith(RobolectricTestRunner.class)
public class LogMonitorTest {
    final String net = "Net" + System.nanoTime();
    final String dropped = "Dropped" + System.nanoTime();
    LogMonitor logs;
    MonitorHarness frontend;

    @Before
    public void setUp() {
        logs = new LogMonitor(new LogMonitor.Filter() {
            @Override
            public LogEvent filter(LogEvent event) {
                return net.equals(event.tag) ? event.withMessage(event.message.toUpperCase()) : null;
            }
        });
        CommandsRegistry commands = new CommandsRegistry();
        logs.installDebugCommands(commands);
        // Both monitors share one harness, so command replies and log events come through the same
        // stream.
        frontend = new MonitorHarness(RuntimeEnvironment.getApplication(), logs, new CommandsMonitor(commands));
    }

    @After
    public void tearDown() {
        logs.stop();
    }

    @Test
    public void logcatLinesStreamThroughTheFilter() throws Exception {
        // The line under the dropped tag is filtered out, so the first event sent is the Net line.
        // Its message is upper-cased, its level is WARN from Log.w and its scope is system.
        Log.i(dropped, "not sent");
        Log.w(net, "connected");
        JsonNode sent = frontend.next();
        assertEquals("log", sent.get("id").asText());
        assertEquals("logs", sent.get("monitor").asText());
        JsonNode event = sent.get("payload");
        assertEquals(net, event.get("tag").asText());
        assertEquals("CONNECTED", event.get("message").asText());
        assertEquals("WARN", event.get("level").asText());
        assertEquals("system", event.get("scope").asText());
        assertTrue(Math.abs(event.get("timestamp").asLong() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void aRestartEndsTheOldConsumer() throws Exception {
        // The thread is taken before the restart. A second start must end it within 5 seconds.
        Thread old = logs.logcatReader.thread;
        logs.logcatReader.start();
        old.join(5000);
        assertFalse(old.isAlive());
    }

    @Test
    public void errorOutputLargerThanThePipeDoesNotStallTheLines() throws Exception {
        // Writes 200000 bytes of y lines to stderr before echoing out to stdout. That is more than
        // a pipe buffer usually holds, so the process only reaches the echo if stderr is drained
        // while it runs.
        Process process = new ProcessBuilder("sh", "-c", "yes | head -c 200000 >&2; echo out").start();
        final List<String> got = new CopyOnWriteArrayList<>();
        ProcessReader reader = new ProcessReader();
        reader.start(process, new ProcessReader.OutputListener() {
            public void onLine(String line) { got.add(line); }
            public void onError(String error, Throwable throwable) { got.add("error " + error.length()); }
        });
        reader.thread.join(5000);
        process.destroy();
        // The line arrives first, and stderr comes in one onError call holding all 200000
        // characters.
        assertEquals(Arrays.asList("out", "error 200000"), got);
    }

    @Test
    public void loggerCallsAreUserEvents() throws Exception {
        // Host is not the net tag, yet the event arrives and its message is not upper-cased. The
        // message is the text, a newline, then the exception's stack trace.
        Logger.e("Host", "failed", new IllegalStateException("bad state"));
        JsonNode event = frontend.next().get("payload");
        assertEquals("Host", event.get("tag").asText());
        assertEquals("user", event.get("scope").asText());
        assertEquals("ERROR", event.get("level").asText());
        assertTrue(event.get("message").asText().startsWith("failed\njava.lang.IllegalStateException: bad state"));
    }

    @Test
    public void debugCommandsAnswer() throws Exception {
        // The command logs before it answers, so its log event comes first.
        JsonNode event = frontend.request("commands.execute",
                "{\"name\":\"Send test log\",\"category\":\"CyraRix\",\"arguments\":{\"message\":\"ping\"}}");
        assertEquals("ping", event.get("message").asText());
        assertTrue(frontend.next().get("payload").get("success").asBoolean());

        // Writes a fresh logcat line just before the validate command runs.
        Log.i("Probe", "line for logcat");
        JsonNode validated = frontend.request("commands.execute",
                "{\"name\":\"Validate logcat access\",\"category\":\"CyraRix\",\"arguments\":{}}");
        assertEquals("Log event received", validated.get("data").get("response").asText());
    }
}
