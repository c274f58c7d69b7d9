package com.cyrarix.sdk.session;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Device and app details that StartSessionRequest sends as "appInfo". The JSON names are fixed
 * strings, for example "OSName".
 */
public class DeviceInfo {

    @JsonProperty("deviceKey")
    final public String deviceKey;

    @JsonProperty("deviceName")
    final public String deviceName;

    @JsonProperty("deviceType")
    final public String deviceType;

    @JsonProperty("modelName")
    final public String modelName;

    @JsonProperty("modelNumber")
    final public String modelNumber;

    /**
     * The JSON key is capitalized as "OSName", unlike the field name.
     */
    @JsonProperty("OSName")
    final public String osName;

    @JsonProperty("OSVersion")
    final public String osVersion;

    @JsonProperty("platform")
    final public String platform;

    @JsonProperty("appVersion")
    final public String appVersion;

    @JsonProperty("buildNumber")
    final public String buildNumber;

    @JsonProperty("bundleId")
    final public String bundleId;

    @JsonProperty("icon")
    final public String icon;

    @JsonProperty("appName")
    final public String appName;

    @JsonProperty("sdkVersion")
    final public String sdkVersion;

    @JsonProperty("compressionDictHash")
    final public String compressionDictHash;

    /**
     * The JSON key is "isRealDevice". The constructor takes a primitive, so this is never null.
     */
    @JsonProperty("isRealDevice")
    final public Boolean realDevice;

    /**
     * The parameter order differs from the field order. All parameters are Strings except the
     * last, so callers must keep the order exactly.
     */
    public DeviceInfo(String modelName, String modelNumber, String osName, String osVersion, String platform, String sdkVersion,
                      String compressionDictHash, String deviceName, String deviceKey, String deviceType, String appName,
                      String appVersion, String buildNumber, String bundleId, String icon, boolean realDevice) {
        this.deviceKey = deviceKey;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.osName = osName;
        this.osVersion = osVersion;
        this.platform = platform;
        this.appVersion = appVersion;
        this.buildNumber = buildNumber;
        this.bundleId = bundleId;
        this.icon = icon;
        this.appName = appName;
        this.sdkVersion = sdkVersion;
        this.compressionDictHash = compressionDictHash;
        this.realDevice = realDevice;
    }
}
