package com.cyrarix.sdk.protocol;

import com.cyrarix.sdk.db.PacketRecord;

/**
 * One frame on the socket: type, ids, compression type, the size of the data before compression,
 * and the data.
 */
public final class Packet {
    public final int type;
    public final int originalPayloadSize;
    public final byte compressionType;
    public final byte[] data;
    public final int[] ids;

    public Packet(int type, int originalPayloadSize, byte compressionType, byte[] data, int[] ids) {
        this.type = type;
        this.originalPayloadSize = originalPayloadSize;
        this.compressionType = compressionType;
        this.data = data;
        this.ids = ids;
    }

    /**
     * A stored batch, with ids [start] or [start, end].
     */
    public Packet(PacketRecord record) {
        this(Envelope.BatchEvent.TYPE, (int) record.realSize, record.compressionType, record.packet,
                record.startSequenceId == record.endSequenceId
                        ? new int[]{record.startSequenceId}
                        : new int[]{record.startSequenceId, record.endSequenceId});
    }

    public Packet withData(byte[] data) {
        return new Packet(type, originalPayloadSize, compressionType, data, ids);
    }

    public Packet withCompression(byte compressionType) {
        return new Packet(type, originalPayloadSize, compressionType, data, ids);
    }
}
