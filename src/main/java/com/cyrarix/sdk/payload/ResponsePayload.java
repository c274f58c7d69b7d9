package com.cyrarix.sdk.payload;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The payload of a response: the client id of its request, the outcome and either data or an error.
 */
public final class ResponsePayload {
    @JsonProperty("id")
    public final int clientId;
    @JsonProperty("success")
    public final boolean success;
    @JsonProperty("data")
    public final Object data;
    @JsonProperty("error")
    public final String error;

    public ResponsePayload(int clientId, boolean success, Object data, String error) {
        this.clientId = clientId;
        this.success = success;
        this.data = data;
        this.error = error;
    }
}
