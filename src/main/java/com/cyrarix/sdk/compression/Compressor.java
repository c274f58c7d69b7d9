/*
 * Byte-array codec contract: a one-byte type tag, compress, and size-guided decompress.
 */
package com.cyrarix.sdk.compression;

public interface Compressor {

    byte getCompressionType();

    boolean isSupported(byte type);

    byte[] compress(byte[] sourceData);

    byte[] decompress(byte[] compressedData, long decompressedSize);
}
