/*
 * Runs a request through CompressionCodec wrapped around JsonCodec with LZ4 as both the chosen and
 * the only accepted compressor, and checks that name, id, client id and typed data survive the
 * round trip. Only a long body comes back compressed, and a packet of a non-request type is
 * refused on decode.
 */
package com.cyrarix.sdk.codec;

import static org.junit.Assert.assertEquals;

import com.cyrarix.sdk.compression.LZ4Compressor;
import com.cyrarix.sdk.cryptohandlers.SsHandshakeRequest;
import com.cyrarix.sdk.payload.Payload;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.MessageException;
import com.cyrarix.sdk.protocol.Packet;
import com.cyrarix.sdk.protocol.RequestRegistry;

import java.util.Collections;

import org.junit.Test;

public class CompressionCodecTest {

    final RequestRegistry registry = new RequestRegistry();
    final LZ4Compressor compressor = new LZ4Compressor();
    final Codec codec = new CompressionCodec(new JsonCodec(registry), compressor, Collections.singletonList(compressor));

    Envelope.RequestEvent roundTrip(String clientId) throws MessageException {
        // The returned name is not used, so the call is made only for its effect on the shared
        // registry before encoding.
        registry.nameOf(SsHandshakeRequest.class);
        SsHandshakeRequest data = new SsHandshakeRequest();
        data.clientId = clientId;
        Packet packet = codec.encode(new Envelope.RequestEvent("encryption.ss-handshake", 21, 5, new Payload(3, data)));
        // The 200-character id must be compressed (type 1) and the one-character id sent plain
        // (type 0).
        assertEquals(clientId.length() > 100 ? 1 : 0, packet.compressionType);
        return (Envelope.RequestEvent) codec.decode(packet);
    }

    @Test
    public void requestIsReadIntoItsClassWithAndWithoutCompression() throws Exception {
        // The second id is 200 'y' characters, built by replacing the NUL chars of a fresh
        // char[200].
        for (String clientId : new String[]{"x", new String(new char[200]).replace('\0', 'y')}) {
            Envelope.RequestEvent request = roundTrip(clientId);

            assertEquals("encryption.ss-handshake", request.name);
            assertEquals(5, request.id);
            assertEquals(3, request.metadata.clientId());
            assertEquals(clientId, ((SsHandshakeRequest) request.metadata.data()).clientId);
        }
    }

    @Test(expected = MessageException.class)
    public void onlyRequestTypesAreDecoded() throws Exception {
        // Type 31 differs from the 21 that the encoded requests here carry, so decoding this
        // packet must throw.
        codec.decode(new Packet(31, 2, (byte) 0, "{}".getBytes(), new int[]{1}));
    }
}
