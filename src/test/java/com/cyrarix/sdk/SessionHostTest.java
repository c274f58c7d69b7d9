package com.cyrarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cyrarix.sdk.app.AndroidAppInfo;
import com.cyrarix.sdk.codec.Codec;
import com.cyrarix.sdk.codec.CompressionCodec;
import com.cyrarix.sdk.codec.JsonCodec;
import com.cyrarix.sdk.common.ExponentialBackoff;
import com.cyrarix.sdk.common.ForegroundTracker;
import com.cyrarix.sdk.compression.LZ4Compressor;
import com.cyrarix.sdk.connection.ConnectionState;
import com.cyrarix.sdk.connection.CryptoManagerLoader;
import com.cyrarix.sdk.connectivity.ConnectivityMonitor;
import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.db.EventStore;
import com.cyrarix.sdk.db.EventsDbHelper;
import com.cyrarix.sdk.device.AndroidDeviceInfo;
import com.cyrarix.sdk.e.FileCacheStorageFactory;
import com.cyrarix.sdk.encryption.CryptoManager;
import com.cyrarix.sdk.h.SocketClient;
import com.cyrarix.sdk.h.SocketFactory;
import com.cyrarix.sdk.i.ReportMetadata;
import com.cyrarix.sdk.i.SentryReporter;
import com.cyrarix.sdk.metadata.MetadataClient;
import com.cyrarix.sdk.metadata.MetadataUpdater;
import com.cyrarix.sdk.platform.PlatformDetector;
import com.cyrarix.sdk.protocol.IdGenerator;
import com.cyrarix.sdk.protocol.PacketCodec;
import com.cyrarix.sdk.protocol.RequestRegistry;
import com.cyrarix.sdk.report.AndroidEventBuilder;
import com.cyrarix.sdk.routing.RequestRouterFactoryImpl;
import com.cyrarix.sdk.session.ApiConfig;
import com.cyrarix.sdk.session.DefaultSessionInfoProvider;
import com.cyrarix.sdk.session.SessionStarterImpl;
import com.cyrarix.sdk.websocket.WebSocketClient;
import com.cyrarix.standin.ApiServer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK wired as CyraRix wires it, against the stand-in API server and frontend on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionHostTest {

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
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        @Override
        public String getId() {
            return "test";
        }

        @Override
        public void setup() {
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
    final BlockingQueue<String> sessionUrls = new LinkedBlockingQueue<>();
    SessionHost session;
    MetadataUpdater metadataUpdater;
    SentryReporter reporter;

    /** The CyraRix constructor's wiring, with the API host pointed at the stand-in. */
    void start(boolean collectInBackground) throws Exception {
        String host = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        List<Monitor> monitors = Collections.singletonList(monitor);
        AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo(app);
        AndroidAppInfo appInfo = new AndroidAppInfo(app);
        AndroidEventBuilder builder = new AndroidEventBuilder(app, deviceInfo);
        ApiConfig config = new ApiConfig(CertificatePinner.DEFAULT, host);
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, true);
        reporter = new SentryReporter(config, builder, mapper);
        RequestRegistry registry = new RequestRegistry();
        metadataUpdater = new MetadataUpdater(new HashMap<>(), Executors.newSingleThreadExecutor(),
                new MetadataClient(config, mapper), () -> session.getSession());
        CryptoManager cryptoManager = new CryptoManagerLoader().createCryptoManager(null);
        SessionStarterImpl sessionStarter = new SessionStarterImpl(config,
                new DefaultSessionInfoProvider(app, appInfo, deviceInfo),
                new PlatformDetector(PlatformDetector.createFlutterProbe(), PlatformDetector.createReactProbe()),
                metadataUpdater, () -> null, monitors, mapper, "the-key");
        WebSocketClient transport = new WebSocketClient(
                new SocketClient(new PacketCodec(), new SocketFactory(CertificatePinner.DEFAULT)));
        LZ4Compressor compressor = new LZ4Compressor();
        Codec codec = new CompressionCodec(new JsonCodec(registry), compressor, Collections.singletonList(compressor));
        session = new SessionHost(collectInBackground, sessionStarter, transport, new ConnectivityMonitor(app),
                new EventStore(new EventsDbHelper(app)), new RequestRouterFactoryImpl(registry, cryptoManager),
                new FileCacheStorageFactory(app), new SessionCoordinator(new ExponentialBackoff()), reporter, codec,
                new IdGenerator(),
                listener -> new ForegroundTracker(new Handler(Looper.getMainLooper()), 2 * 1000, listener),
                info -> sessionUrls.add(info.sessionUrl));
        builder.setMetadataProvider(() -> new ReportMetadata("1.5.0", host, "the-key", session.getStatus(),
                session.getSessionId()));
        session.setupMonitors(app, monitors);
    }

    @After
    public void tearDown() throws Exception {
        if (session != null) session.stopSession();
        server.server.shutdown();
    }

    JsonNode next(BlockingQueue<JsonNode> queue) throws InterruptedException {
        JsonNode node = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull(node);
        return node;
    }

    void awaitStatus(ConnectionState status) throws InterruptedException {
        for (int i = 0; i < 200 && session.getStatus() != status; i++) Thread.sleep(50);
        assertEquals(status, session.getStatus());
    }

    @Test
    public void sessionStartsAnswersRequestsAndStreamsEvents() throws Exception {
        start(true);

        JsonNode start = next(server.sessionStarts);
        assertEquals("the-key", start.get("apiKey").asText());
        assertEquals(2, start.get("protocolVersion").asInt());
        assertEquals("native", start.get("developmentStack").asText());
        assertEquals("test", start.get("monitors").get(0).get("id").asText());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), start.get("appInfo").get("bundleId").asText());
        assertEquals("android", start.get("appInfo").get("platform").asText());
        assertTrue(start.get("presentConnectionToken").isNull());
        assertEquals("token-1", server.connections.poll(10, TimeUnit.SECONDS));
        assertEquals(server.apiHost() + "/sessions/1", sessionUrls.poll(10, TimeUnit.SECONDS));
        awaitStatus(ConnectionState.SOCKET_CONNECTED);
        assertEquals("start", monitor.calls.poll(1, TimeUnit.SECONDS));

        server.request("test.echo", "{\"text\": \"hi\"}");
        JsonNode reply = next(server.responses);
        assertEquals("test.echo.response", reply.get("id").asText());
        assertTrue(reply.get("payload").get("success").asBoolean());
        assertEquals("hi", reply.get("payload").get("data").get("text").asText());

        server.request("encryption.ss-handshake", "{\"handshake\": \"\", \"clientId\": \"x\"}");
        assertEquals("", next(server.responses).get("payload").get("data").get("handshake").asText());

        String longText = new String(new char[300]).replace('\0', 'z');
        monitor.sendEvent(new Ping(longText));
        JsonNode event = next(server.batches).get(0);
        assertEquals("test.ping", event.get("id").asText());
        assertEquals("test", event.get("monitor").asText());
        assertEquals(longText, event.get("payload").get("text").asText());
    }

    @Test
    public void serverCloseReconnectsWithTheOldToken() throws Exception {
        start(true);
        next(server.sessionStarts);
        awaitStatus(ConnectionState.SOCKET_CONNECTED);

        server.closeSocket();

        assertEquals("token-1", next(server.sessionStarts).get("presentConnectionToken").asText());
        server.connections.poll(10, TimeUnit.SECONDS);
        assertEquals("token-1", server.connections.poll(10, TimeUnit.SECONDS));
        awaitStatus(ConnectionState.SOCKET_CONNECTED);
    }

    @Test
    public void eventsSentOfflineAreReplayedAfterRetriedStart() throws Exception {
        for (int i = 0; i < 3; i++) server.startAnswers.add(new MockResponse().setResponseCode(503));
        start(true);
        next(server.sessionStarts);

        monitor.sendEvent(new Ping("offline"));

        for (int i = 0; i < 3; i++) next(server.sessionStarts);
        assertEquals("offline", next(server.batches).get(0).get("payload").get("text").asText());
        awaitStatus(ConnectionState.SOCKET_CONNECTED);
    }

    @Test
    public void refusedStartDisablesTheSession() throws Exception {
        server.startAnswers.add(new MockResponse().setResponseCode(403).setBody("{\"code\": \"app-locked\"}"));
        start(true);

        next(server.sessionStarts);
        awaitStatus(ConnectionState.DISABLED);
        assertFalse(session.isRunning());
        assertNull(server.sessionStarts.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void metadataAndErrorReportsReachTheServer() throws Exception {
        start(true);
        System.setProperty("CYRARIX_REPORT_URL", server.apiHost() + "/api/1/store/");
        awaitStatus(ConnectionState.SOCKET_CONNECTED);

        metadataUpdater.putMetadata("user", "42");
        assertEquals("42", next(server.metadata).get("user").asText());

        reporter.reportError(new IllegalStateException("boom"));
        JsonNode report = next(server.reports);
        assertEquals("error", report.get("level").asText());
        assertEquals("boom", report.get("exception").get("values").get(0).get("value").asText());
        assertEquals("1", report.get("tags").get("session_id").asText());
    }

    @Test
    public void stopDisablesAndStartReconnects() throws Exception {
        start(true);
        awaitStatus(ConnectionState.SOCKET_CONNECTED);
        assertEquals("start", monitor.calls.poll(1, TimeUnit.SECONDS));

        session.enterBackground();
        awaitStatus(ConnectionState.DISABLED);
        assertEquals("stop", monitor.calls.poll(5, TimeUnit.SECONDS));

        session.enterForeground();
        assertEquals("start", monitor.calls.poll(5, TimeUnit.SECONDS));
        awaitStatus(ConnectionState.SOCKET_CONNECTED);
        assertTrue(session.isRunning());
    }

    @Test
    public void withoutBackgroundCollectionTheSessionStopsWhenNoActivityIsShown() throws Exception {
        start(false);
        awaitStatus(ConnectionState.SOCKET_CONNECTED);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        awaitStatus(ConnectionState.DISABLED);
    }
}
