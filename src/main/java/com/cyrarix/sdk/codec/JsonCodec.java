package com.cyrarix.sdk.codec;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.RequestRegistry;
import com.cyrarix.sdk.protocol.MessageException;
import com.cyrarix.sdk.protocol.Packet;
import com.cyrarix.sdk.payload.Payload;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;

/**
 * Maps envelopes to JSON packets and parses incoming request packets into typed payloads.
 */
public class JsonCodec implements Codec {

    public final ObjectMapper mapper;
    public final RequestRegistry registry;

    public JsonCodec(RequestRegistry registry) {
        // Enums are written and read through toString, payload objects with no properties
        // serialize instead of failing, and unknown JSON fields are ignored.
        this(new ObjectMapper(new JsonFactory())
                .configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
                .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false), registry);
    }

    public JsonCodec(ObjectMapper mapper, RequestRegistry registry) {
        this.mapper = mapper;
        this.registry = registry;
    }

    @Override
    public Packet encode(Envelope envelope) throws MessageException {
        try {
            byte[] data = mapper.writeValueAsBytes(envelope.getPayload());
            // The original size is the JSON length, and compression type 0 marks the data as
            // uncompressed for outer codecs.
            return new Packet(envelope.getType(), data.length, (byte) 0, data, envelope.getIds());
        } catch (JsonProcessingException e) {
            CyrarixLogger.d(e);
            throw new MessageException(e);
        }
    }

    @Override
    public Envelope decode(Packet packet) throws MessageException {
        int type = packet.type;
        // Only types 20 through 29 are decoded; anything else is rejected before parsing.
        if (type / 10 != 2) {
            throw new MessageException("Unsupported packet type:" + type);
        }

        int id = packet.ids[0];
        try {
            return readPacket(type, id, packet.data);
        } catch (IOException e) {
            throw new MessageException(e);
        }
    }

    /**
     * Expects a body shaped like {"id": ..., "payload": {"id": ..., "data": ...}}.
     */
    public Envelope.RequestEvent readPacket(int type, int id, byte[] data) throws IOException {
        JsonNode rootNode = mapper.readTree(data);
        String requestId = rootNode.get("id").textValue();
        // Jackson's asInt gives 0 when the payload id is not numeric.
        int payloadId = rootNode.get("payload").get("id").asInt();
        JsonNode payloadData = rootNode.get("payload").get("data");

        // The request id string selects the class the payload data is bound to.
        Class<?> clazz = registry.getRequestClass(requestId);
        Object internal = mapper.treeToValue(payloadData, clazz);
        return new Envelope.RequestEvent(requestId, type, id, new Payload(payloadId, internal));
    }

}
