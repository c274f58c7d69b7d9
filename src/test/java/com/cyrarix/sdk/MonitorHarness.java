package com.cyrarix.sdk;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.cyrarix.sdk.codec.JsonCodec;
import com.cyrarix.sdk.core.requestrouter.RequestRouter;
import com.cyrarix.sdk.dispatch.EventDispatcher;
import com.cyrarix.sdk.cache.CacheStorageFactory;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.Packet;
import com.cyrarix.sdk.protocol.RequestRegistry;
import com.cyrarix.sdk.routing.RequestRouterFactoryImpl;
import com.cyrarix.sdk.sampling.ScheduledMonitorRegistry;
import com.fasterxml.jackson.databind.JsonNode;

import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Joins monitors to the core as SessionHost does (router from the factory, one dispatcher,
 * initialize, setup, start) and stands for the frontend: requests go in as JSON packets through the
 * codec, replies and events come back encoded by the same codec.
 */
public final class MonitorHarness {
    public final RequestRegistry registry = new RequestRegistry();
    public final JsonCodec codec = new JsonCodec(registry);
    public final BlockingQueue<Envelope> sent = new LinkedBlockingQueue<>();
    public final RequestRouter router = new RequestRouterFactoryImpl(registry, null).createRequestRouter(sent::add);
    private int clientId;

    public MonitorHarness(Context context, Monitor... monitors) {
        this(context, null, monitors);
    }

    /** Gives each monitor its cache from {@code caches}, as SessionHost does. */
    public MonitorHarness(Context context, CacheStorageFactory caches, Monitor... monitors) {
        EventDispatcher dispatcher = new EventDispatcher(sent::add);
        for (Monitor monitor : monitors) {
            monitor.initialize(context, router, dispatcher, new ScheduledMonitorRegistry(dispatcher),
                    caches == null ? null : caches.create(monitor.getId()));
        }
        for (Monitor monitor : monitors) {
            monitor.setup();
            monitor.start();
        }
    }

    /** Sends {"id": name, "payload": {"id": n, "data": data}} and returns the reply's payload. */
    public JsonNode request(String name, String data) throws Exception {
        int id = ++clientId;
        byte[] json = ("{\"id\":\"" + name + "\",\"payload\":{\"id\":" + id + ",\"data\":" + data + "}}")
                .getBytes(StandardCharsets.UTF_8);
        router.routeRequest((Envelope.RequestEvent) codec.decode(new Packet(21, json.length, (byte) 0, json, new int[]{id})));
        JsonNode reply = next();
        assertNotNull("no reply to " + name, reply);
        return reply.get("payload");
    }

    /** {@link #request}, passing over events that come before the reply. */
    public JsonNode reply(String name, String data) throws Exception {
        JsonNode reply = request(name, data);
        while (!reply.has("success")) {
            reply = next().get("payload");
        }
        return reply;
    }

    /**
     * The next event of that name sent to the frontend, idling the main looper meanwhile; what comes
     * before it is skipped.
     */
    public JsonNode event(String name) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            JsonNode next = sent.isEmpty() ? null : next();
            if (next == null) {
                Thread.sleep(20);
            } else if (name.equals(next.get("id").asText())) {
                return next;
            }
        }
        throw new AssertionError("no " + name + " event");
    }

    /** The next envelope sent to the frontend as JSON, or null after 10 s. */
    public JsonNode next() throws Exception {
        Envelope envelope = sent.poll(10, TimeUnit.SECONDS);
        return envelope == null ? null : codec.mapper.readTree(codec.encode(envelope).data);
    }
}
