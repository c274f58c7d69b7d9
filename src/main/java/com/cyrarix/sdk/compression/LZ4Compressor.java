package com.cyrarix.sdk.compression;

import java.util.Arrays;

import net.jpountz.lz4.LZ4Factory;

public class LZ4Compressor implements Compressor {

    // Output buffer of each thread, replaced by a fresh array when too small
    public static final ThreadLocal<byte[]> buffer = ThreadLocal.withInitial(() -> new byte[10240]);

    public final LZ4Factory factory = LZ4Factory.fastestInstance();

    @Override
    public byte getCompressionType() {
        return 1;
    }

    @Override
    public boolean isSupported(byte type) {
        // Accepts only the byte that getCompressionType returns.
        return type == 1;
    }

    @Override
    public byte[] compress(byte[] sourceData) {
        int maxCompressedLength = factory.fastCompressor().maxCompressedLength(sourceData.length);
        // Reuses the thread's buffer when it is big enough. The result is always copied out, so
        // callers never receive the buffer itself.
        byte[] compressed = buffer.get().length >= maxCompressedLength ? buffer.get() : new byte[maxCompressedLength];
        int compressedLength = factory.fastCompressor()
                .compress(sourceData, compressed);
        return Arrays.copyOfRange(compressed, 0, compressedLength);
    }

    @Override
    public byte[] decompress(byte[] compressedData, long decompressedSize) {
        // decompressedSize must equal the original length, because the fast decompressor fills
        // exactly restored.length bytes.
        byte[] restored = new byte[(int) decompressedSize];
        factory.fastDecompressor()
                .decompress(compressedData, restored);
        return restored;
    }
}
