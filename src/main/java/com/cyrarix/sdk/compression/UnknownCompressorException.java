/*
 * Unchecked error raised when no codec matches a compression type byte; the message names that
 * byte.
 */
package com.cyrarix.sdk.compression;

import java.util.Locale;

@SuppressWarnings ("WeakerAccess")
public class UnknownCompressorException extends RuntimeException {

    public UnknownCompressorException(byte compressionType) {
        super(String.format(Locale.US, "Not found compressor for compression type %s", compressionType));
    }
}
