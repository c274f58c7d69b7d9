/*
 * Event sent as "performance-updated" that holds the six metric values read at one tick, each
 * under its own JSON property.
 */
package com.cyrarix.sdk.monitors.performance.model;

import com.cyrarix.sdk.core.message.Event;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * One performance sample: every metric read at the same tick.
 */
@Event("performance-updated")
public final class PerformanceEvent {

    @JsonProperty("cpu")
    public final CPUData cpu;

    @JsonProperty("memory")
    public final MemoryInfo memory;

    @JsonProperty("network")
    public final NetworkData network;

    /**
     * Keyed by a string per disk, with each entry holding that disk's read and write rates.
     */
    @JsonProperty("diskIO")
    public final Map<String, DiskIOData> diskIO;

    @JsonProperty("battery")
    public final BatteryData battery;

    /**
     * Boxed, so it can be null, which Jackson writes as a JSON null rather than dropping the
     * property.
     */
    @JsonProperty("fps")
    public final Float fps;

    public PerformanceEvent(CPUData cpu, MemoryInfo memory, NetworkData network,
                            Map<String, DiskIOData> diskIO, BatteryData battery, Float fps) {
        this.cpu = cpu;
        this.memory = memory;
        this.network = network;
        this.diskIO = diskIO;
        this.battery = battery;
        this.fps = fps;
    }
}
