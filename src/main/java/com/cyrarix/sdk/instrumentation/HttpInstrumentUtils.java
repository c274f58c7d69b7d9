package com.cyrarix.sdk.instrumentation;

/**
 * Byte lengths of the first line of a request or response, with its CRLF.
 */
public final class HttpInstrumentUtils {

    /**
     * "GET /items?id=7 HTTP/1.1\r\n": 26.
     */
    public static long getRequestLineLength(String method, String path, String version) {
        return method.length() + 1 + path.length() + 1 + version.length() + 2;
    }

    /**
     * "HTTP/1.1 200 OK\r\n": 17.
     */
    public static long getStatusLineLength(String version, int code, String message) {
        return version.length() + 1 + String.valueOf(code).length() + 1 + message.length() + 2;
    }
}
