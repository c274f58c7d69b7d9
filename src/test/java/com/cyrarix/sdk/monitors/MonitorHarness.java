package com.cyrarix.sdk.monitors;

import android.content.Context;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.dispatch.EventDispatcher;
import com.cyrarix.sdk.e.CacheStorageFactory;
import com.cyrarix.sdk.payload.Payload;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.RequestRegistry;
import com.cyrarix.sdk.routing.RequestRouterImpl;
import com.cyrarix.sdk.sampling.ScheduledMonitorRegistry;
import com.cyrarix.sdk.websocket.MessageHandler;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Joins monitors to the core as SessionHost does (initialize, setup, start) and plays the
 * frontend: requests go in as JSON, answers and events come out as JSON trees.
 */
public final class MonitorHarness implements MessageHandler {
    public final ObjectMapper mapper = new ObjectMapper()
            .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    public final BlockingQueue<JsonNode> responses = new LinkedBlockingQueue<>();
    public final BlockingQueue<JsonNode> events = new LinkedBlockingQueue<>();
    public final RequestRegistry registry = new RequestRegistry();
    public final RequestRouterImpl router = new RequestRouterImpl(registry, this);
    public final EventDispatcher dispatcher = new EventDispatcher(this);
    final AtomicInteger ids = new AtomicInteger();

    public MonitorHarness(Context context, CacheStorageFactory caches, Monitor... monitors) {
        for (Monitor monitor : monitors) {
            monitor.initialize(context, router, dispatcher, new ScheduledMonitorRegistry(dispatcher), caches.create(monitor.getId()));
        }
        for (Monitor monitor : monitors) {
            monitor.setup();
            monitor.start();
        }
    }

    @Override
    public void handle(Envelope envelope) {
        (envelope instanceof Envelope.ChannelEvent ? events : responses).add(mapper.valueToTree(envelope.getPayload()));
    }

    /** Sends {"id": name, "payload": {"id": 1, "data": json}} and returns the answer's payload. */
    public JsonNode request(String name, String json) throws Exception {
        Object data = mapper.readValue(json, registry.getRequestClass(name));
        router.routeRequest(new Envelope.RequestEvent(name, 21, ids.incrementAndGet(), new Payload(1, data)));
        JsonNode response = responses.poll(10, TimeUnit.SECONDS);
        if (response == null) throw new AssertionError("no answer to " + name);
        return response.get("payload");
    }

    /** The data of the next event of this name; other events are skipped. */
    public JsonNode event(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        JsonNode event;
        while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (event.get("id").asText().equals(name)) return event.get("payload");
        }
        throw new AssertionError("no " + name + " event");
    }
}
