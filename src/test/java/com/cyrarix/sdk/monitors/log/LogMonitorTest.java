package com.cyrarix.sdk.monitors.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.cyrarix.sdk.e.FileCacheStorageFactory;
import com.cyrarix.sdk.monitors.MonitorHarness;
import com.cyrarix.sdk.monitors.commands.CommandsMonitor;
import com.cyrarix.sdk.monitors.commands.CommandsRegistry;
import com.cyrarix.sdk.monitors.log.model.LogEvent;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The log monitor as SessionHost joins it, reading logcat through the stand-in in stubs/bin.
 */
@RunWith(RobolectricTestRunner.class)
public class LogMonitorTest {
    LogMonitor logs;
    MonitorHarness frontend;

    @Before
    public void setUp() {
        logs = new LogMonitor(new LogMonitor.Filter() {
            @Override
            public LogEvent filter(LogEvent event) {
                if ("Dropped".equals(event.tag)) return null;
                return "Net".equals(event.tag) ? event.withMessage(event.message.toUpperCase()) : event;
            }
        });
        CommandsRegistry commands = new CommandsRegistry();
        logs.installDebugCommands(commands);
        frontend = new MonitorHarness(RuntimeEnvironment.getApplication(),
                new FileCacheStorageFactory(RuntimeEnvironment.getApplication()), logs, new CommandsMonitor(commands));
    }

    @After
    public void tearDown() {
        logs.stop();
    }

    JsonNode logEvent(String... tags) throws InterruptedException {
        while (true) {
            JsonNode event = frontend.event("log");
            for (String tag : tags) {
                if (tag.equals(event.get("tag").asText())) return event;
            }
        }
    }

    @Test
    public void logcatLinesStreamThroughTheFilter() throws Exception {
        Log.i("Dropped", "not sent");
        Log.w("Net", "connected");
        JsonNode event = logEvent("Dropped", "Net");
        assertEquals("Net", event.get("tag").asText());
        assertEquals("CONNECTED", event.get("message").asText());
        assertEquals("WARN", event.get("level").asText());
        assertEquals("system", event.get("scope").asText());
        assertTrue(Math.abs(event.get("timestamp").asLong() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void loggerCallsAreUserEvents() throws Exception {
        Logger.e("Host", "failed", new IllegalStateException("bad state"));
        JsonNode event = logEvent("Host");
        assertEquals("user", event.get("scope").asText());
        assertEquals("ERROR", event.get("level").asText());
        assertTrue(event.get("message").asText().startsWith("failed\njava.lang.IllegalStateException: bad state"));
    }

    @Test
    public void debugCommandsAnswer() throws Exception {
        JsonNode sent = frontend.request("commands.execute",
                "{\"name\":\"Send test log\",\"category\":\"CyraRix\",\"arguments\":{\"message\":\"ping\"}}");
        assertTrue(sent.get("success").asBoolean());
        assertEquals("ping", logEvent("CyraRix").get("message").asText());

        Log.i("Probe", "line for logcat");
        JsonNode validated = frontend.request("commands.execute",
                "{\"name\":\"Validate logcat access\",\"category\":\"CyraRix\",\"arguments\":{}}");
        assertEquals("Log event received", validated.get("data").get("response").asText());
    }
}
