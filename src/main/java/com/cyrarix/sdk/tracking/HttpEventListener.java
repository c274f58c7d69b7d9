package com.cyrarix.sdk.tracking;

import com.cyrarix.sdk.monitors.http.HttpRequest;
import com.cyrarix.sdk.monitors.http.HttpResponse;

/**
 * Receives the requests and responses a tracker reports, with the tracker's tag.
 */
public interface HttpEventListener {
    void onRequest(String tag, HttpRequest request);

    void onResponse(String tag, HttpResponse response);
}
