/*
 * Leaves requests as they are and replaces the body of any response whose Content-Type marks
 * image, video, audio or model data with an empty array; a null response passes through as null.
 */
package com.cyrarix.sdk.filter;

import com.cyrarix.sdk.monitors.http.HttpRequest;
import com.cyrarix.sdk.monitors.http.HttpResponse;
import com.cyrarix.sdk.monitors.http.filter.HTTPFilter;

import java.util.Map;

public final class BinaryBodyFilter implements HTTPFilter {

    @Override
    public HttpRequest filter(HttpRequest request) {
        return request;
    }

    @Override
    public HttpResponse filter(HttpResponse response) {
        if (response == null) {
            return null;
        }

        String contentType = findContentType(response.getHeaders());
        if (contentType != null && isBinaryMimeType(contentType)) {
            return response.withBody(new byte[0]);
        }
        return response;
    }

    public final String findContentType(Map<String, String> headers) {
        // Header names match case-insensitively, and the first match wins.
        for (String key : headers.keySet()) {
            if (key.equalsIgnoreCase("Content-Type")) {
                return headers.get(key);
            }
        }
        return null;
    }

    public final boolean isBinaryMimeType(String mimeType) {
        // Prefixes are case-sensitive: image/png is stripped, but Image/PNG and
        // application/octet-stream are not.
        return mimeType.startsWith("image/") || mimeType.startsWith("video/") || mimeType.startsWith("audio/") || mimeType.startsWith("model/");
    }
}
