package com.cyrarix.sdk.monitors.http;

public abstract class HttpMonitorConfig {
    public static boolean debugMode = false;

    public static void setDebugMode(boolean value) {
        debugMode = value;
    }

    /**
     * The limit is read when the filter is created. accepts() returning true means the body is
     * cached instead of sent: 200 * 1024 = 204800 bytes normally, 640 * 1024 = 655360 in debug
     * mode.
     */
    public static HttpMonitor.BodyFilter createBodyFilter() {
        // Bodies of at least this size are stored in cache instead of being sent with the event
        final int maxBodySize = debugMode ? 640 * 1024 : 200 * 1024;
        return new HttpMonitor.BodyFilter() {
            @Override
            public boolean accepts(byte[] body) {
                return body.length >= maxBodySize;
            }
        };
    }
}
