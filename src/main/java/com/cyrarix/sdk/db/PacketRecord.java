/*
 * Immutable row of the packets table: a sequence id range, the owning session, the original size,
 * a one-byte compression type and the stored bytes.
 */
package com.cyrarix.sdk.db;

public final class PacketRecord {

    public final int startSequenceId;
    public final int endSequenceId;
    public final int sessionId;
    public final long realSize;
    public final byte compressionType;
    /**
     * The array is kept as given, not copied, so later changes by the caller show through in the
     * record.
     */
    public final byte[] packet;

    public PacketRecord(int startSequenceId,
                        int endSequenceId,
                        int sessionId,
                        long realSize,
                        byte compressionType,
                        byte[] packet) {
        this.startSequenceId = startSequenceId;
        this.endSequenceId = endSequenceId;
        this.sessionId = sessionId;
        this.realSize = realSize;
        this.compressionType = compressionType;
        this.packet = packet;
    }
}
