/*
 * setUp installs the plugin on the engine, then joins both monitors to the harness and gives the
 * HTTP monitor a file cache keyed by its id. tearDown destroys the engine and stops both monitors.
 * Each test sends one channel call through call, checks the answer string, then takes the next
 * frontend message with event and checks the payload fields the plugin filled in.
 */
package com.cyrarix.flutter.event;

import static org.junit.Assert.assertEquals;

import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.cache.FileCacheStorageFactory;
import com.cyrarix.sdk.monitors.http.HttpMonitor;
import com.cyrarix.sdk.monitors.log.LogMonitor;
import com.cyrarix.sdk.monitors.log.model.LogEvent;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import embedding.FlutterEngine;
import plugin.MethodChannel;
import plugin.ResultCallback;

/**
 * The Dart side calls the plugin on the engine stand-in; the log and HTTP monitors, joined to the core
 * as SessionHost joins them, send what arrives to the frontend.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterEventPluginTest {
    /**
     * nanoTime makes the tag differ between instances, so replayed log lines from elsewhere never
     * match it.
     */
    final String tag = "Dart" + System.nanoTime();
    FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
    LogMonitor logs;
    HttpMonitor http;
    MonitorHarness frontend;

    @Before
    public void setUp() {
        engine.addPlugin(new FlutterEventPlugin());
        // The logcat stand-in replays a whole log file: only this test's tag is kept.
        logs = new LogMonitor(new LogMonitor.Filter() {
            @Override
            public LogEvent filter(LogEvent event) {
                // Returning null drops the event, so only lines carrying this test's tag reach the
                // frontend.
                return tag.equals(event.tag) ? event : null;
            }
        });
        http = new HttpMonitor();
        frontend = new MonitorHarness(RuntimeEnvironment.getApplication(), logs, http);
        http.cache = new FileCacheStorageFactory(RuntimeEnvironment.getApplication()).create(http.getId());
    }

    @After
    public void tearDown() {
        engine.destroy();
        logs.stop();
        http.stop();
    }

    /** Calls the method on the plugin's channel from the Dart side; returns how it was answered. */
    String call(String method, Object arguments) {
        // A one-element array lets the anonymous callback store the answer. call returns null if
        // no callback has run by the time invokeMethod returns.
        final String[] answer = new String[1];
        new MethodChannel(engine.getDartSide(), FlutterEventPlugin.CHANNEL).invokeMethod(method, arguments, new ResultCallback() {
            @Override public void success(Object result) {
                answer[0] = "success " + result;
            }

            @Override public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Only the error code is kept, so "error error" means the plugin answered with the
                // code "error".
                answer[0] = "error " + errorCode;
            }

            @Override public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        return answer[0];
    }

    JsonNode event(String name) throws Exception {
        JsonNode sent = frontend.next();
        // Fails unless the next message sent has the expected id, then returns just its payload.
        assertEquals(name, sent.get("id").asText());
        return sent.get("payload");
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count fails when it reads the missing
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Test
    public void logEventReachesTheFrontend() throws Exception {
        // Level 5 is Android's Log.WARN, which the frontend receives as "WARN", with the scope
        // "user".
        assertEquals("success null", call("log-event", map("level", 5, "tag", tag, "message", "from Dart")));
        JsonNode event = event("log");
        assertEquals(tag, event.get("tag").asText());
        assertEquals("from Dart", event.get("message").asText());
        assertEquals("WARN", event.get("level").asText());
        assertEquals("user", event.get("scope").asText());
    }

    @Test
    public void httpRequestReachesTheFrontend() throws Exception {
        assertEquals("success null", call("http-request", map("uid", "d1", "url", "https://example.org/a",
                "method", "POST", "headers", map("accept", "text/plain"), "body", "{\"a\":1}".getBytes(StandardCharsets.UTF_8))));
        JsonNode request = event("http-request").get("request");
        assertEquals("d1", request.get("uid").asText());
        assertEquals("https://example.org/a", request.get("url").asText());
        assertEquals("POST", request.get("method").asText());
        assertEquals("text/plain", request.get("headers").get("accept").asText());
        // The byte body reaches the frontend as Base64 of the same bytes.
        assertEquals(Base64.getEncoder().encodeToString("{\"a\":1}".getBytes()), request.get("body").asText());
    }

    @Test
    public void httpResponseReachesTheFrontend() throws Exception {
        // A tookMs beyond 32 bits goes through the codec as a 64-bit integer.
        assertEquals("success null", call("http-response", map("requestUid", "d1", "code", 404, "tookMs", 5000000000L,
                "headers", map("content-type", "text/plain"), "body", "missing")));
        JsonNode event = event("http-response");
        // Responses from this plugin are tagged "flutter".
        assertEquals("flutter", event.get("tag").asText());
        JsonNode response = event.get("response");
        assertEquals("d1", response.get("requestUid").asText());
        assertEquals(404, response.get("code").asInt());
        assertEquals(5000000000L, response.get("tookMs").asLong());
        assertEquals("text/plain", response.get("headers").get("content-type").asText());
        assertEquals(Base64.getEncoder().encodeToString("missing".getBytes()), response.get("body").asText());
    }

    @Test
    public void unknownMethodIsNotImplementedAndBadArgumentsAnswerAnError() {
        assertEquals("not implemented", call("screenshot", null));
        // An http-request without a uid is answered with an error rather than sent on.
        assertEquals("error error", call("http-request", map("url", "https://example.org/a", "method", "GET")));
    }
}
