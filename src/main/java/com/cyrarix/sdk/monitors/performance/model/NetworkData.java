package com.cyrarix.sdk.monitors.performance.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This app's send and receive rates in bytes per second, and its byte totals.
 */
public final class NetworkData {

    @JsonProperty("txRate")
    public final long txRate;

    @JsonProperty("rxRate")
    public final long rxRate;

    @JsonProperty("txTotal")
    public final long txTotal;

    @JsonProperty("rxTotal")
    public final long rxTotal;

    public NetworkData() {
        this(0, 0, 0, 0);
    }

    public NetworkData(long txRate, long rxRate, long txTotal, long rxTotal) {
        this.txRate = txRate;
        this.rxRate = rxRate;
        this.txTotal = txTotal;
        this.rxTotal = rxTotal;
    }
}
