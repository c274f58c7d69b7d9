package com.cyrarix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyrarix.sdk.dispatch.EventDispatcher;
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

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Joins one monitor to the core as SessionHost does (initialize, setup, start) and plays the
 * frontend: requests go in as JSON through the router, replies and events come out as JSON.
 * Waits idle the main looper (tests run on it).
 */
public final class MonitorWiring implements MessageHandler {
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
            .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public final RequestRegistry registry = new RequestRegistry();
    public final RequestRouterImpl router = new RequestRouterImpl(registry, this);
    public final EventDispatcher dispatcher = new EventDispatcher(this);
    public final Queue<Envelope> out = new ConcurrentLinkedQueue<>();
    private int nextId;

    public MonitorWiring(Context context, Monitor monitor) {
        monitor.initialize(context, router, dispatcher, new ScheduledMonitorRegistry(dispatcher), null);
        monitor.setup();
        monitor.start();
    }

    @Override
    public void handle(Envelope env) {
        out.add(env);
    }

    /** Sends {@code name} with JSON data; returns the reply payload {id, success, data, error}. */
    public JsonNode request(String name, String json) throws Exception {
        Object data = MAPPER.readValue(json, registry.getRequestClass(name));
        router.routeRequest(new Envelope.RequestEvent(name, 21, ++nextId, new Payload(nextId, data)));
        Envelope reply = next(Envelope.ResponseEvent.class, name + ".response");
        return MAPPER.valueToTree(((Envelope.ResponseEvent) reply).payload);
    }

    /** The next event named {@code name}, as {id, payload, monitor}. */
    public JsonNode event(String name) throws Exception {
        return MAPPER.valueToTree(next(Envelope.ChannelEvent.class, name).getPayload());
    }

    /** Waits for the next message of that type and name; others stay queued. */
    private Envelope next(Class<?> type, String name) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Envelope env : out) {
                if (type.isInstance(env) && name.equals(MAPPER.valueToTree(env.getPayload()).get("id").asText())) {
                    out.remove(env);
                    return env;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + name);
    }
}
