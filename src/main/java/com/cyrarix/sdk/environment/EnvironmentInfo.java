package com.cyrarix.sdk.environment;

import com.cyrarix.sdk.info.GeneralInfo;
import com.cyrarix.sdk.info.HardwareInfo;
import com.cyrarix.sdk.info.ManifestInfo;
import com.cyrarix.sdk.info.SslInfo;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JsonProperty names are the serialized keys; changing them changes the output while renaming
 * Java fields does not.
 */
@RequestResponse
public final class EnvironmentInfo {

    @JsonProperty("manifest_info")
    public final ManifestInfo manifestInfo;

    @JsonProperty("ssl_info")
    public final SslInfo sslInfo;

    @JsonProperty("general_info")
    public final GeneralInfo generalInfo;

    @JsonProperty("hardware_info")
    public final HardwareInfo hardwareInfo;

    /**
     * Parameter order differs from the field declaration order.
     */
    public EnvironmentInfo(ManifestInfo manifestInfo, HardwareInfo hardwareInfo, GeneralInfo generalInfo, SslInfo sslInfo) {
        this.manifestInfo = manifestInfo;
        this.sslInfo = sslInfo;
        this.generalInfo = generalInfo;
        this.hardwareInfo = hardwareInfo;
    }

}
