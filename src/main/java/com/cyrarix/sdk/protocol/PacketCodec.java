/*
 * Turns a Packet into one byte frame and back again, using the layout in the class comment. Decode
 * reports input that ends too early as a MessageException.
 */
package com.cyrarix.sdk.protocol;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Binary frame layout (big-endian): [type u8][compressionType u8][idCount u8][ids i32 * idCount]
 * [originalPayloadSize i32][data, to the end of the frame].
 */
public final class PacketCodec {

    public byte[] encode(Packet packet) {
        // Exact size: 3 header bytes, 4 per id, 4 for the original size, then the data. For
        // example, two ids and 10 data bytes give 3+8+4+10 = 25, so array() returns the whole
        // frame with no spare bytes.
        ByteBuffer buffer = ByteBuffer.allocate(3 + 4 * packet.ids.length + 4 + packet.data.length);
        buffer.put((byte) packet.type);
        buffer.put(packet.compressionType);
        buffer.put((byte) packet.ids.length);
        for (int id : packet.ids) {
            buffer.putInt(id);
        }
        buffer.putInt(packet.originalPayloadSize);
        buffer.put(packet.data);
        return buffer.array();
    }

    public Packet decode(byte[] bytes) throws MessageException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // Masking with 0xff reads the type and id count as 0–255 instead of negative byte
            // values.
            int type = buffer.get() & 0xff;
            byte compressionType = buffer.get();
            int[] ids = new int[buffer.get() & 0xff];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = buffer.getInt();
            }
            int originalPayloadSize = buffer.getInt();
            // Whatever follows the size field is the data, so the data can be empty.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return new Packet(type, originalPayloadSize, compressionType, data, ids);
        } catch (BufferUnderflowException e) {
            throw new MessageException("Packet is truncated: " + bytes.length + " bytes");
        }
    }
}
