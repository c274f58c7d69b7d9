package com.cyrarix.sdk.protocol;

import com.cyrarix.sdk.payload.Payload;
import com.cyrarix.sdk.payload.ResponsePayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message of the protocol. Its type and ids go into the packet header, its payload is written as
 * JSON: {"id": name, "payload": ...} for requests, responses and channel events (which also carry
 * "monitor"), and a list of channel events for a batch.
 */
public abstract class Envelope {

    public abstract int getType();

    public abstract int[] getIds();

    public abstract Object getPayload();

    static Map<String, Object> message(String id, Object payload) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", id);
        message.put("payload", payload);
        return message;
    }

    /**
     * Frontend to SDK. Type 20 is encrypted, 21 plain; id is the request id of the packet.
     */
    public static final class RequestEvent extends Envelope {
        public final String name;
        public final int type;
        public final int id;
        public final Payload metadata;

        public RequestEvent(String name, int type, int id, Payload metadata) {
            this.name = name;
            this.type = type;
            this.id = id;
            this.metadata = metadata;
        }

        @Override public int getType() { return type; }

        @Override public int[] getIds() { return new int[]{id}; }

        @Override public Object getPayload() { return message(name, metadata); }
    }

    /**
     * SDK to frontend, the answer to a request: type 30 for 20, 31 for 21.
     */
    public static final class ResponseEvent extends Envelope {
        public final String name;
        public final int type;
        public final int id;
        public final ResponsePayload payload;

        public ResponseEvent(String name, int type, int id, ResponsePayload payload) {
            this.name = name;
            this.type = type;
            this.id = id;
            this.payload = payload;
        }

        public static int typeFor(int requestType) {
            return requestType + 10;
        }

        @Override public int getType() { return type; }

        @Override public int[] getIds() { return new int[]{id}; }

        @Override public Object getPayload() { return message(name, payload); }
    }

    /**
     * One event of a monitor; it travels inside a batch.
     */
    public static final class ChannelEvent extends Envelope {
        public final String monitorId;
        public final String name;
        public final Object data;

        public ChannelEvent(String monitorId, String name, Object data) {
            this.monitorId = monitorId;
            this.name = name;
            this.data = data;
        }

        @Override public int getType() { return BatchEvent.TYPE; }

        @Override public int[] getIds() { return new int[0]; }

        @Override public Object getPayload() {
            Map<String, Object> message = message(name, data);
            message.put("monitor", monitorId);
            return message;
        }
    }

    /**
     * The channel events queued since the last flush, numbered by sequence id.
     */
    public static final class BatchEvent extends Envelope {
        public static final int TYPE = 10;

        public final int sequenceId;
        public final List<ChannelEvent> events;

        public BatchEvent(int sequenceId, List<ChannelEvent> events) {
            this.sequenceId = sequenceId;
            this.events = events;
        }

        @Override public int getType() { return TYPE; }

        @Override public int[] getIds() { return new int[]{sequenceId}; }

        @Override public Object getPayload() {
            List<Object> payload = new ArrayList<>(events.size());
            for (ChannelEvent event : events) {
                payload.add(event.getPayload());
            }
            return payload;
        }
    }
}
