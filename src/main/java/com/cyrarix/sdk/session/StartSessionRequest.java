package com.cyrarix.sdk.session;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class StartSessionRequest {

    @JsonProperty("apiKey")
    public final String apiKey;

    /**
     * Not final, so it can be replaced after the request is built.
     */
    @JsonProperty("presentConnectionToken")
    public String presentConnectionToken;

    @JsonProperty("sdkPublicKey")
    public final byte[] sdkPublicKey;

    @JsonProperty("appInfo")
    public final DeviceInfo appInfo;

    /**
     * Declared as List<MonitorInfo>, but the constructor accepts a raw List. The elements must
     * therefore be MonitorInfo for the JSON to match.
     */
    @JsonProperty("monitors")
    public final List<MonitorInfo> monitors;

    @JsonProperty("metadata")
    public final Map<String, String> metadata;

    @JsonProperty("developmentStack")
    public final String developmentStack;

    @JsonProperty("protocolVersion")
    public final Integer protocolVersion;

    /**
     * Whether one monitor is switched on, sent under "id" and "enable".
     */
    public final static class MonitorInfo {

        @JsonProperty("id")
        final public String monitorId;

        /**
         * This is a boxed Boolean, so it may be null and is then written as null.
         */
        @JsonProperty("enable")
        final public Boolean enabled;

        public MonitorInfo(String monitorId, Boolean enabled) {
            this.monitorId = monitorId;
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return "MonitorInfo{" +
                    "id='" + monitorId + '\'' +
                    ", enable=" + enabled +
                    '}';
        }
    }

    /**
     * The raw List and Map are assigned without checks. The metadata map must hold String keys and
     * String values. The sdkType argument is sent as "developmentStack".
     */
    public StartSessionRequest(String apiKey, String presentConnectionToken, byte[] sdkPublicKey, DeviceInfo appInfo,
                               List monitors, Map metadata, String sdkType, Integer protocolVersion) {
        this.apiKey = apiKey;
        this.presentConnectionToken = presentConnectionToken;
        this.sdkPublicKey = sdkPublicKey;
        this.appInfo = appInfo;
        this.monitors = monitors;
        this.metadata = metadata;
        this.developmentStack = sdkType;
        this.protocolVersion = protocolVersion;
    }

    @Override
    public String toString() {
        // sdkPublicKey is left out of the log text.
        return "StartSessionRequest{" +
                "apiKey='" + apiKey + '\'' +
                ", appInfo=" + appInfo +
                ", presentConnectionToken='" + presentConnectionToken + '\'' +
                ", monitors=" + monitors +
                ", metadata=" + metadata +
                ", protocolVersion=" + protocolVersion +
                ", developmentStack='" + developmentStack + '\'' +
                '}';
    }
}
