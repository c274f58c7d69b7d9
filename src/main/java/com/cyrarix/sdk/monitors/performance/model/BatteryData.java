/*
 * Battery reading written by Jackson as level, charging, temperature and voltage. The no-argument
 * constructor gives an all-zero, not-charging value.
 */
package com.cyrarix.sdk.monitors.performance.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Battery charge in percent, charging state, temperature in degrees Celsius and voltage in mV.
 */
public final class BatteryData {

    @JsonProperty("level")
    public final float level;

    @JsonProperty("charging")
    public final boolean charging;

    @JsonProperty("temperature")
    public final float temperature;

    @JsonProperty("voltage")
    public final int voltage;

    /**
     * The zero values cannot be told apart from a real reading of zero.
     */
    public BatteryData() {
        this(0f, false, 0f, 0);
    }

    public BatteryData(float level, boolean charging, float temperature, int voltage) {
        this.level = level;
        this.charging = charging;
        this.temperature = temperature;
        this.voltage = voltage;
    }
}
