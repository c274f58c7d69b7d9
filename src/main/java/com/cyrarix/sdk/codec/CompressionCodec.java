package com.cyrarix.sdk.codec;

import com.cyrarix.sdk.compression.Compressor;
import com.cyrarix.sdk.compression.UnknownCompressorException;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.MessageException;
import com.cyrarix.sdk.protocol.Packet;

import java.util.List;

/**
 * Compresses large encoded packets on the way out and picks a decompressor by the packet's type on
 * the way in.
 */
public final class CompressionCodec implements Codec {

    public final Codec inner;
    public final Compressor compressor;
    public final List<? extends Compressor> compressors;

    public CompressionCodec(Codec inner, Compressor compressor, List<? extends Compressor> compressors) {
        this.inner = inner;
        this.compressor = compressor;
        this.compressors = compressors;
    }

    @Override
    public Packet encode(Envelope envelope) throws MessageException {
        Packet packet = inner.encode(envelope);
        // Payloads of 128 bytes or less are returned exactly as the inner codec built them; the
        // size compared is the uncompressed length.
        if (packet.originalPayloadSize > 128) {
            byte[] data = packet.data;
            data = compressor.compress(data);
            byte compressionType = compressor.getCompressionType();
            return packet.withData(data).withCompression(compressionType);
        }
        return packet;
    }

    @Override
    public Envelope decode(Packet packet) throws MessageException {
        Envelope envelope;
        // Compression type 0 means the data was never compressed.
        if (packet.compressionType == 0) {
            envelope = inner.decode(packet);
        } else {
            Compressor compressor = findCompressor(packet.compressionType);
            byte[] data = packet.data;
            // The original size is handed to the decompressor as the expected output length.
            data = compressor.decompress(data, packet.originalPayloadSize);
            envelope = inner.decode(packet.withData(data));
        }
        return envelope;
    }

    /**
     * The first compressor in list order that supports the type wins; an empty list always throws.
     */
    public Compressor findCompressor(byte compressionType) {
        for (Compressor compressor : compressors) {
            if (compressor.isSupported(compressionType)) {
                return compressor;
            }
        }
        throw new UnknownCompressorException(compressionType);
    }
}
