/*
 * Holds the device's hardware facts in final fields. Jackson serializes each one under the
 * snake_case key given in its @JsonProperty.
 */
package com.cyrarix.sdk.info;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The device: maker, model, kind, processor and screen.
 */
public final class HardwareInfo {

    @JsonProperty("manufacturer")
    public final String manufacturer;

    @JsonProperty("model")
    public final String model;

    @JsonProperty("device_type")
    public final String deviceType;

    @JsonProperty("emulator")
    public final boolean emulator;

    @JsonProperty("kernel_version")
    public final String kernelVersion;

    /**
     * The list is stored as given, without a copy, so later changes to the caller's list show up
     * here.
     */
    @JsonProperty("cpu_abis")
    public final List<String> cpuAbis;

    /**
     * The core count and the screen fields are primitive ints, so Jackson always writes them, even
     * when they are 0.
     */
    @JsonProperty("cpu_cores")
    public final int cpuCores;

    @JsonProperty("screen_width")
    public final int screenWidth;

    @JsonProperty("screen_height")
    public final int screenHeight;

    @JsonProperty("screen_density")
    public final int screenDensity;

    /**
     * The arguments follow the field order. The three screen ints share one type, so a swapped
     * width, height or density still compiles.
     */
    public HardwareInfo(String manufacturer, String model, String deviceType, boolean emulator,
                        String kernelVersion, List<String> cpuAbis, int cpuCores, int screenWidth,
                        int screenHeight, int screenDensity) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.deviceType = deviceType;
        this.emulator = emulator;
        this.kernelVersion = kernelVersion;
        this.cpuAbis = cpuAbis;
        this.cpuCores = cpuCores;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDensity = screenDensity;
    }
}
