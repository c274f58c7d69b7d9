package com.cyrarix.sdk.payload;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The payload of a request: the frontend client's id and the request data.
 */
public final class Payload {
    @JsonProperty("id")
    private final int clientId;
    @JsonProperty("data")
    private final Object data;

    public Payload(int clientId, Object data) {
        this.clientId = clientId;
        this.data = data;
    }

    public int clientId() {
        return clientId;
    }

    public Object data() {
        return data;
    }
}
