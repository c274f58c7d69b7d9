/*
 * Checks that an event reported through CustomEvents.send reaches the frontend as a user-event
 * with its name, category and payload, and that nothing is sent once the monitor has stopped.
 */
package com.cyrarix.sdk.monitors.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cyrarix.sdk.cache.FileCacheStorageFactory;
import com.cyrarix.sdk.MonitorHarness;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomEventsMonitorTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test, so each test gets its own monitor and harness, started
     * in the harness constructor.
     */
    final CustomEventsMonitor monitor = new CustomEventsMonitor();
    final MonitorHarness frontend = new MonitorHarness(app, new FileCacheStorageFactory(app), monitor);

    @Test
    public void aReportedEventReachesTheFrontend() throws Exception {
        Map<String, Object> payload = new HashMap<>();
        payload.put("items", 3);
        payload.put("coupon", "SPRING");
        CustomEvents.send("checkout", "shop", payload);

        // event() idles the main looper and skips any envelopes queued ahead of the user-event.
        JsonNode event = frontend.event("user-event").get("payload");
        assertEquals("checkout", event.get("name").asText());
        assertEquals("shop", event.get("category").asText());
        assertEquals(3, event.get("payload").get("items").asInt());
        assertEquals("SPRING", event.get("payload").get("coupon").asText());
    }

    @Test
    public void eventsReportedAfterStopAreDropped() throws Exception {
        // Stopped before sending, so the report must be dropped.
        monitor.stop();

        CustomEvents.send("checkout", "shop", Collections.<String, Object>emptyMap());

        // Nothing may arrive within 500 ms after the send.
        assertNull(frontend.sent.poll(500, TimeUnit.MILLISECONDS));
    }
}
