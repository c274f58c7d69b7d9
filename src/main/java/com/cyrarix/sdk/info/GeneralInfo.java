/*
 * Holds system facts in final fields that Jackson serializes under snake_case keys such as os_name
 * and time_zone.
 */
package com.cyrarix.sdk.info;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The operating system, locale and time zone.
 */
public final class GeneralInfo {

    @JsonProperty("os_name")
    public final String osName;

    @JsonProperty("os_version")
    public final String osVersion;

    /**
     * api_level is a primitive int, so it is always written, even as 0. The string fields can be
     * null.
     */
    @JsonProperty("api_level")
    public final int apiLevel;

    @JsonProperty("locale")
    public final String locale;

    @JsonProperty("time_zone")
    public final String timeZone;

    public GeneralInfo(String osName, String osVersion, int apiLevel, String locale, String timeZone) {
        this.osName = osName;
        this.osVersion = osVersion;
        this.apiLevel = apiLevel;
        this.locale = locale;
        this.timeZone = timeZone;
    }
}
