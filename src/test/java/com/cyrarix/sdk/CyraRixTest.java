/*
 * Runs the SDK end to end under Robolectric. builder starts the local API server and points both
 * the report URL property and the API host metadata at it. run keeps the instance so tearDown can
 * destroy it before shutting the server down. Tests then read the server's blocking queues of
 * session starts, connection tokens, responses, event batches, metadata and crash reports, each
 * through next with a timeout. Echo, Ping and TestMonitor give the session a request it can
 * answer, an event it can send and a record of its start and stop calls.
 */
package com.cyrarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Log;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.db.EventsDbHelper;
import com.cyrarix.sdk.db.PacketRecord;
import com.cyrarix.sdk.socket.SocketClient;
import com.cyrarix.sdk.socket.SocketFactory;
import com.cyrarix.sdk.instrumentation.CyraRixOkHttp3Interceptor;
import com.cyrarix.sdk.instrumentation.OkHttp3EventListener;
import com.cyrarix.sdk.metadata.MetadataUpdater;
import com.cyrarix.sdk.monitors.http.HttpMonitor;
import com.cyrarix.sdk.monitors.events.CustomEvents;
import com.cyrarix.sdk.monitors.location.LocationMonitor;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.Packet;
import com.cyrarix.sdk.protocol.PacketCodec;
import com.cyrarix.sdk.queue.InMemoryQueue;
import com.cyrarix.sdk.websocket.TransportException;
import com.cyrarix.sdk.websocket.WebSocketClient;
import com.cyrarix.standin.ApiServer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK as a host app starts it, CyraRix.build(app)...run(key), against the stand-in API server
 * and frontend on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CyraRixTest {

    /**
     * Serves as both the request and its response, because TestMonitor's handler answers with the
     * request itself.
     */
    @Request("test.echo")
    public static class Echo implements AnsRequest<Echo> {
        @JsonProperty("text")
        public String text;
    }

    @Event("test.ping")
    public static class Ping {
        @JsonProperty("text")
        public final String text;

        Ping(String text) {
            this.text = text;
        }
    }

    static class TestMonitor extends Monitor {
        /**
         * A blocking queue, so tests can wait with a timeout for start and stop calls made on the
         * SDK's own threads.
         */
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        @Override
        public String getId() {
            return "test";
        }

        @Override
        public void setup() {
            // Registered in setup, so the session can route test.echo requests to this monitor.
            on(Echo.class, new AnsRequestHandler<Echo, Echo>() {
                @Override
                public void handle(int requestId, Echo request, AnsRequestResponder<Echo> responder) {
                    responder.respond(request);
                }
            });
        }

        @Override
        public void start() {
            calls.add("start");
        }

        @Override
        public void stop() {
            calls.add("stop");
        }
    }

    final ApiServer server = new ApiServer();
    final TestMonitor monitor = new TestMonitor();
    final Application app = RuntimeEnvironment.getApplication();
    CyraRix cyraRix;

    /** The builder pointed at the stand-in, as the host app points it with a setting. */
    Builder builder() throws Exception {
        String host = server.start(0);
        // Set before the builder is created, alongside the API host metadata, so both point at the
        // same local server.
        System.setProperty("CYRARIX_REPORT_URL", host + "/api/1/store/");
        return CyraRix.build(app).addMetadata("CYRARIX_API_HOST", host).addMetadata("user", "ada");
    }

    CyraRix run(Builder builder) {
        cyraRix = builder.run("the-key");
        return cyraRix;
    }

    @After
    public void tearDown() throws Exception {
        if (cyraRix != null) cyraRix.destroy();
        server.server.shutdown();
    }

    JsonNode next(BlockingQueue<JsonNode> queue) throws InterruptedException {
        // Waits up to 10 seconds; a null means nothing arrived, and the test fails.
        JsonNode node = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull(node);
        return node;
    }

    /** Waits for the SDK's websocket as the frontend sees it open; tests set server.socket to null before a reconnect. */
    void awaitConnected() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds in all.
        for (int i = 0; i < 200 && server.socket == null; i++) Thread.sleep(50);
        assertNotNull(server.socket);
    }

    void awaitStopped() throws InterruptedException {
        for (int i = 0; i < 200 && cyraRix.isStarted(); i++) Thread.sleep(50);
        assertFalse(cyraRix.isStarted());
    }

    List<String> monitorIds(JsonNode start) {
        List<String> ids = new ArrayList<>();
        for (JsonNode each : start.get("monitors")) ids.add(each.get("id").asText());
        return ids;
    }

    @Test
    public void sessionStartsAnswersRequestsAndStreamsEvents() throws Exception {
        run(builder().addMonitor(monitor));

        JsonNode start = next(server.sessionStarts);
        assertEquals("the-key", start.get("apiKey").asText());
        assertEquals(2, start.get("protocolVersion").asInt());
        assertEquals("native", start.get("developmentStack").asText());
        assertEquals("[test]", monitorIds(start).toString());
        assertEquals("{\"user\":\"ada\"}", start.get("metadata").toString());
        assertEquals(app.getPackageName(), start.get("appInfo").get("bundleId").asText());
        assertEquals("android", start.get("appInfo").get("platform").asText());
        // A first start carries no earlier connection token; the server then issues "token-1".
        assertTrue(start.get("presentConnectionToken").isNull());
        assertEquals("token-1", server.connections.poll(10, TimeUnit.SECONDS));
        awaitConnected();
        // The monitor starts once the session is connected, exactly as the queue records it.
        assertEquals("start", monitor.calls.poll(1, TimeUnit.SECONDS));

        server.request("test.echo", "{\"text\": \"hi\"}");
        JsonNode reply = next(server.responses);
        assertEquals("test.echo.response", reply.get("id").asText());
        assertTrue(reply.get("payload").get("success").asBoolean());
        assertEquals("hi", reply.get("payload").get("data").get("text").asText());

        server.request("encryption.ss-handshake", "{\"handshake\": \"\", \"clientId\": \"x\"}");
        assertEquals("", next(server.responses).get("payload").get("data").get("handshake").asText());

        // A 300-character string, built by replacing the nul characters of a fresh array with 'z',
        // checks that a long payload passes through whole.
        String longText = new String(new char[300]).replace('\0', 'z');
        monitor.sendEvent(new Ping(longText));
        JsonNode event = next(server.batches).get(0);
        assertEquals("test.ping", event.get("id").asText());
        assertEquals("test", event.get("monitor").asText());
        assertEquals(longText, event.get("payload").get("text").asText());

        monitor.sendError(new NullPointerException());
        // An exception without a message is reported with its class name as the message.
        assertEquals("java.lang.NullPointerException", next(server.batches).get(0).get("payload").get("message").asText());
    }

    @Test
    public void serverCloseReconnectsWithTheOldTokenAndTellsTheSessionUrl() throws Exception {
        BlockingQueue<String> urls = new LinkedBlockingQueue<>();
        run(builder().addMonitor(monitor)).setSessionUrlListener(urls::add);
        next(server.sessionStarts);
        awaitConnected();

        server.closeSocket();
        // Cleared so that awaitConnected waits for the reconnect's socket and not the closed one.
        server.socket = null;

        // The restarted session presents the token issued to the first connection.
        assertEquals("token-1", next(server.sessionStarts).get("presentConnectionToken").asText());
        assertEquals(server.apiHost() + "/sessions/1", urls.poll(10, TimeUnit.SECONDS));
        // One connection record is skipped before the reconnect's token is checked.
        server.connections.poll(10, TimeUnit.SECONDS);
        assertEquals("token-1", server.connections.poll(10, TimeUnit.SECONDS));
        awaitConnected();
    }

    @Test
    public void eventsSentOfflineAreReplayedAfterRetriedStart() throws Exception {
        // The first three start attempts are refused with 503 before the server lets one succeed.
        for (int i = 0; i < 3; i++) server.startAnswers.add(new MockResponse().setResponseCode(503));
        run(builder().addMonitor(monitor));
        next(server.sessionStarts);

        monitor.sendEvent(new Ping("offline"));

        // Three more starts are the retries; only after them does the event sent while offline
        // arrive in a batch.
        for (int i = 0; i < 3; i++) next(server.sessionStarts);
        assertEquals("offline", next(server.batches).get(0).get("payload").get("text").asText());
        awaitConnected();
    }

    @Test
    public void fetchingStoredBatchesKeepsOtherSessionsAndAFailedFlushKeepsTheQueueFlushing() throws Exception {
        EventsDbHelper store = new EventsDbHelper(app);
        store.insertPacket(new PacketRecord(1, 1, 1, 1, (byte) 0, new byte[1]));
        store.insertPacket(new PacketRecord(1, 1, 2, 1, (byte) 0, new byte[1]));
        // The two records differ only in their third argument, and fetching by 1 and by 2 each
        // returns one, so a fetch leaves the other's records alone.
        assertEquals(1, store.fetchPackets(1).size());
        assertEquals(1, store.fetchPackets(2).size());

        BlockingQueue<String> flushed = new LinkedBlockingQueue<>();
        InMemoryQueue queue = new InMemoryQueue(Executors.newSingleThreadScheduledExecutor(), events -> {
            flushed.add(events.get(0).name);
            // Every flush throws, yet the second event is still flushed, so a failed flush does
            // not stop the queue.
            throw new IllegalStateException();
        });
        queue.start(10);
        queue.add(new Envelope.ChannelEvent("test", "a", null));
        assertEquals("a", flushed.poll(5, TimeUnit.SECONDS));
        queue.add(new Envelope.ChannelEvent("test", "b", null));
        assertEquals("b", flushed.poll(5, TimeUnit.SECONDS));
        queue.executor.shutdown();
    }

    @Test
    public void theTransportsOpenReachesTheHandlerAsOpen() {
        List<String> calls = new ArrayList<>();
        SocketClient transport = new SocketClient(new PacketCodec(), new SocketFactory(CertificatePinner.DEFAULT));
        new WebSocketClient(transport).setHandler(new WebSocketClient.Listener() {
            public void onOpen() { calls.add("open"); }
            public void onMessage(Packet packet) { }
            public void onError(Throwable error) { }
            public void onClosed() { calls.add("closed"); }
        });
        // Firing the transport's raw open callback reaches the handler's onOpen once, with no
        // close.
        transport.rawListener.onOpen();
        assertEquals("[open]", calls.toString());
    }

    @Test
    public void refusedStartDisablesTheSession() throws Exception {
        // A 403 with the "app-locked" code stops the SDK, and no further start is tried within
        // half a second.
        server.startAnswers.add(new MockResponse().setResponseCode(403).setBody("{\"code\": \"app-locked\"}"));
        run(builder().addMonitor(monitor));

        next(server.sessionStarts);
        awaitStopped();
        assertNull(server.sessionStarts.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void metadataValuesAreSentToTheServer() throws Exception {
        run(builder().addMonitor(monitor));
        awaitConnected();

        cyraRix.setMetadataValue("plan", "pro");
        // Metadata changes are sent as the whole map, in insertion order.
        assertEquals("{\"user\":\"ada\",\"plan\":\"pro\"}", next(server.metadata).toString());
        cyraRix.removeMetadataValue("user");
        assertEquals("{\"plan\":\"pro\"}", next(server.metadata).toString());

        MetadataUpdater updater = new MetadataUpdater(new HashMap<>(), command -> { }, null, null);
        Map<String, String> uploaded = updater.getMetadata();
        updater.putMetadata("plan", "pro");
        // The map taken from getMetadata stays empty after putMetadata, so later puts do not
        // change a map already handed out.
        assertTrue(uploaded.isEmpty());
    }

    @Test
    public void anUncaughtCrashIsReportedToTheServer() throws Exception {
        run(builder().addMonitor(monitor));
        awaitConnected();

        // An exception no one catches on a new thread is reported as a fatal event carrying the
        // session id 1.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        JsonNode report = next(server.reports);
        assertEquals("fatal", report.get("level").asText());
        assertEquals("boom", report.get("exception").get("values").get(0).get("value").asText());
        assertEquals("1", report.get("tags").get("session_id").asText());
    }

    @Test
    public void startRightAfterRunStartsMonitorsOnceAndStopStartDestroyFollow() throws Exception {
        run(builder().addMonitor(monitor)).start();
        awaitConnected();
        assertTrue(cyraRix.isStarted());
        assertSame(cyraRix, CyraRix.shared());
        assertEquals("start", monitor.calls.poll(1, TimeUnit.SECONDS));
        // Calling start right after run does not start the monitors a second time.
        assertNull(monitor.calls.poll(500, TimeUnit.MILLISECONDS));

        cyraRix.stop();
        assertEquals("stop", monitor.calls.poll(5, TimeUnit.SECONDS));
        awaitStopped();
        // Cleared before the restart so that awaitConnected waits for a new socket.
        server.socket = null;

        cyraRix.start();
        assertEquals("start", monitor.calls.poll(5, TimeUnit.SECONDS));
        awaitConnected();

        cyraRix.destroy();
        assertEquals("stop", monitor.calls.poll(5, TimeUnit.SECONDS));
        assertNull(CyraRix.shared());
    }

    @Test
    public void withoutBackgroundCollectionTheSessionStopsWhenNoActivityIsShown() throws Exception {
        run(builder().addMonitor(monitor).collectDataInBackground(false));
        awaitConnected();

        // Advancing the main looper two seconds with no activity shown stops a session that may
        // not collect in the background.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        awaitStopped();
    }

    @Test
    public void aStoreInstallGetsNoMonitoringUnlessTheCheckIsOff() throws Exception {
        // With the store set as installer, no session starts within a second and the SDK is not
        // started.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        run(builder().addMonitor(monitor)).start();
        assertNull(server.sessionStarts.poll(1, TimeUnit.SECONDS));
        assertFalse(cyraRix.isStarted());
        cyraRix.destroy();

        run(CyraRix.build(app).addMetadata("CYRARIX_API_HOST", server.apiHost())
                .addMetadata("CYRARIX_CHECK_STORE_ENVIRONMENT", "false").addMonitor(monitor));
        // The metadata sent is empty, so neither the API host key nor the store check key is
        // passed on as session metadata.
        assertTrue(next(server.sessionStarts).get("metadata").isEmpty());
        awaitConnected();
    }

    @Test
    public void runRejectsAnEmptyKeyAndAnEmptyMonitorList() throws Exception {
        try {
            // An empty key fails with TransportException, a builder with no monitors fails with
            // IllegalArgumentException, and neither leaves a shared instance.
            builder().addMonitor(monitor).run("");
            fail();
        } catch (TransportException expected) {
        }
        try {
            CyraRix.build(app).run("the-key");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertNull(CyraRix.shared());
    }

    @Test
    public void addMonitorReplacesOneOfTheSameClassAndRemoveMonitorDropsIt() throws Exception {
        TestMonitor replacement = new TestMonitor();
        // Adding a second TestMonitor replaces the first, since only the replacement starts, and
        // removeMonitor drops the default HTTP monitor.
        run(builder().withDefaultMonitors().addMonitor(monitor).addMonitor(replacement)
                .removeMonitor(HttpMonitor.class));

        List<String> ids = monitorIds(next(server.sessionStarts));
        assertFalse(ids.contains("http"));
        // Without location permissions the location monitor is left out of the defaults.
        assertFalse("location permissions not granted", ids.contains("location-monitor"));
        assertEquals(ids.indexOf("test"), ids.lastIndexOf("test"));
        awaitConnected();
        assertEquals("start", replacement.calls.poll(5, TimeUnit.SECONDS));
        assertTrue(monitor.calls.isEmpty());
    }

    @Test
    public void theDefaultMonitorsAnswerTheirRequestsAndStreamTheirEvents() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Granted before run so the default set includes the location monitor.
        shadowOf(app).grantPermissions(LocationMonitor.PERMISSIONS);
        run(builder().withDefaultMonitors());
        assertEquals("[environment, performance, shared-prefs, file-system, logs, http, sqlite, screenshot, commands,"
                + " location-monitor, custom-events]", monitorIds(next(server.sessionStarts)).toString());
        awaitConnected();

        for (String name : new String[]{"environment.get-env-info {}",
                "file-system.list-items {\"path\":\"/\"}", "shared-prefs.get-files {}", "sqlite.get-databases {}",
                "commands.get-available-commands {}", "location-monitor.get-auth-status {}"}) {
            // Each string holds the request id before its first space and the JSON payload after
            // it.
            server.request(name.substring(0, name.indexOf(' ')), name.substring(name.indexOf(' ') + 1));
            assertTrue(name, next(server.responses).get("payload").get("success").asBoolean());
        }

        Log.i("CyraRixTest", "a line for the log monitor");
        CustomEvents.send("checkout", "shop", new HashMap<>());
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CyraRixOkHttp3Interceptor())
                .eventListenerFactory(OkHttp3EventListener.FACTORY).build();
        client.newCall(new okhttp3.Request.Builder().url(server.apiHost() + "/hello").build()).execute().close();
        List<String> events = new ArrayList<>();
        // Batches may group events in any way, so batches are read until each of the four
        // monitor:event pairs has appeared; next fails the test if nothing arrives for 10 seconds.
        while (!events.containsAll(Arrays.asList("logs:log", "http:http-response", "performance:performance-updated",
                "custom-events:user-event"))) {
            for (JsonNode event : next(server.batches)) events.add(event.get("monitor").asText() + ":" + event.get("id").asText());
        }
    }
}
