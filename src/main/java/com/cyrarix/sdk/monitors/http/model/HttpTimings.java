/*
 * Value type for the five phase durations of one call. Equality checks every field, and the hash
 * combines them in declaration order.
 */
package com.cyrarix.sdk.monitors.http.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Phase durations of one call in milliseconds.
 */
public final class HttpTimings {
    @JsonProperty("connect") public final long connect;
    @JsonProperty("dns") public final long dns;
    @JsonProperty("handshake") public final long handshake;
    @JsonProperty("request") public final long request;
    @JsonProperty("response") public final long response;

    public HttpTimings(long connect, long dns, long handshake, long request, long response) {
        this.connect = connect;
        this.dns = dns;
        this.handshake = handshake;
        this.request = request;
        this.response = response;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HttpTimings)) return false;
        HttpTimings that = (HttpTimings) o;
        return connect == that.connect && dns == that.dns && handshake == that.handshake
                && request == that.request && response == that.response;
    }

    @Override
    public int hashCode() {
        // Folds the fields in order connect, dns, handshake, request, response, multiplying by 31
        // at each step in long arithmetic, then keeps the low 32 bits. With connect 1 and the rest
        // 0 the hash is 31^4 = 923521; with response 1 and the rest 0 it is 1.
        return (int) (31 * (31 * (31 * (31 * connect + dns) + handshake) + request) + response);
    }

    @Override
    public String toString() {
        return "HttpTimings{connect=" + connect + ", dns=" + dns + ", handshake=" + handshake
                + ", request=" + request + ", response=" + response + '}';
    }
}
