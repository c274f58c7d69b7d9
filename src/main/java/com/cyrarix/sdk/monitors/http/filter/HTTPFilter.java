package com.cyrarix.sdk.monitors.http.filter;

import com.cyrarix.sdk.monitors.http.HttpRequest;
import com.cyrarix.sdk.monitors.http.HttpResponse;

/**
 * Changes what the HTTP monitor sends: return the request or response to send, or null to drop it.
 * A dropped request drops its response too.
 */
public interface HTTPFilter {
    HttpRequest filter(HttpRequest request);

    HttpResponse filter(HttpResponse response);
}
