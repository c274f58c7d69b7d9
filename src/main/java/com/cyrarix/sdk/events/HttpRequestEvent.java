package com.cyrarix.sdk.events;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.monitors.http.HttpRequest;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A tracked request. When bodyCached is true its body was left out and http.get-body returns it.
 */
@Event("http-request")
public final class HttpRequestEvent {
    @JsonProperty("request") public final HttpRequest request;
    @JsonProperty("bodyCached") public final boolean bodyCached;

    public HttpRequestEvent(HttpRequest request, boolean bodyCached) {
        this.request = request;
        this.bodyCached = bodyCached;
    }
}
