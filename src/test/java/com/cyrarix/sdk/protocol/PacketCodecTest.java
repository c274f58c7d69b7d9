/*
 * Checks that PacketCodec turns a Packet into bytes and back with its type, sizes, compression
 * type, data and ids intact, and that decode throws MessageException for a frame too short to be
 * one.
 */
package com.cyrarix.sdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketCodecTest {

    @Test
    public void packetSurvivesTheWire() throws Exception {
        PacketCodec codec = new PacketCodec();
        // The original payload size of 300 differs from the three data bytes, so the round trip
        // must carry it as a field of its own rather than derive it from data.
        Packet packet = new Packet(31, 300, (byte) 1, new byte[]{1, 2, 3}, new int[]{7, 9});

        Packet decoded = codec.decode(codec.encode(packet));

        assertEquals(31, decoded.type);
        assertEquals(300, decoded.originalPayloadSize);
        assertEquals(1, decoded.compressionType);
        assertArrayEquals(new byte[]{1, 2, 3}, decoded.data);
        assertArrayEquals(new int[]{7, 9}, decoded.ids);
    }

    @Test(expected = MessageException.class)
    public void truncatedFrameIsRefused() throws Exception {
        new PacketCodec().decode(new byte[]{21, 0, 1, 0});
    }
}
