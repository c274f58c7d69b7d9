/*
 * Normalises optional text into a non-null, trimmed string.
 */
package com.cyrarix.sdk.util;

public final class StringSanitizer {
    private StringSanitizer() {
    }

    /**
     * Trimmed text; null gives "".
     */
    public static String sanitize(String value) {
        return value == null ? "" : value.trim();
    }
}
