package com.cyrarix.sdk.events;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.monitors.http.HttpResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A tracked response with the tag of the tracker that reported it. When bodyCached is true its
 * body was left out and http.get-body returns it.
 */
@Event("http-response")
public final class HttpResponseEvent {
    @JsonProperty("tag") public final String tag;
    @JsonProperty("response") public final HttpResponse response;
    @JsonProperty("bodyCached") public final boolean bodyCached;

    public HttpResponseEvent(String tag, HttpResponse response, boolean bodyCached) {
        this.tag = tag;
        this.response = response;
        this.bodyCached = bodyCached;
    }
}
