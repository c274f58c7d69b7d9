package com.cyrarix.sdk.monitors.performance.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Per-core load and this process's share of all cores, in percent.
 */
public final class CPUData {

    @JsonProperty("cores")
    public final int cores;

    @JsonProperty("coreLoad")
    public final float[] coreLoad;

    @JsonProperty("processLoad")
    public final float processLoad;

    /**
     * The sampler always passes 0; it is not sent.
     */
    @JsonIgnore
    public final int reserved;

    public CPUData() {
        this(0, new float[0], 0f, 0);
    }

    public CPUData(int cores, float[] coreLoad, float processLoad, int reserved) {
        this.cores = cores;
        this.coreLoad = coreLoad;
        this.processLoad = processLoad;
        this.reserved = reserved;
    }
}
