package com.cyrarix.flutter.event.http;

import com.cyrarix.sdk.monitors.http.HttpMonitorObserver;
import com.cyrarix.sdk.monitors.http.HttpRequest;
import com.cyrarix.sdk.monitors.http.HttpResponse;
import com.cyrarix.sdk.monitors.http.HttpTracker;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Turns the Dart side's HTTP events into the HTTP monitor's requests and responses, tracked under the
 * tag "flutter". The map keys are the JSON names of {@link HttpRequest} ("uid", "url", "method",
 * "headers", "body") and {@link HttpResponse} ("requestUid", "code", "error", "headers", "body",
 * "tookMs"); a body is bytes or text (sent as UTF-8).
 */
final class FlutterHttpTracker {
    private static final HttpTracker tracker = HttpMonitorObserver.getTracker("flutter");

    private FlutterHttpTracker() {
    }

    static void trackRequest(Map<String, Object> map) {
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .uid((String) map.get("uid"))
                .url((String) map.get("url"))
                .method((String) map.get("method"), body(map.get("body")));
        if (map.get("headers") != null) builder.addHeaders((Map<String, String>) map.get("headers"));
        tracker.track(builder.build());
    }

    static void trackResponse(Map<String, Object> map) {
        HttpResponse.Builder builder = new HttpResponse.Builder()
                .requestUid((String) map.get("requestUid"))
                .error((String) map.get("error"));
        if (map.get("code") != null) builder.code(((Number) map.get("code")).intValue());
        if (map.get("tookMs") != null) builder.tookMs(((Number) map.get("tookMs")).longValue());
        if (map.get("body") != null) builder.body(body(map.get("body")));
        if (map.get("headers") != null) builder.addHeaders((Map<String, String>) map.get("headers"));
        tracker.track(builder.build());
    }

    private static byte[] body(Object body) {
        return body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : (byte[]) body;
    }
}
