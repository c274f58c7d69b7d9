package com.cyrarix.sdk.environment;

import com.cyrarix.sdk.info.GeneralInfo;
import com.cyrarix.sdk.info.HardwareInfo;
import com.cyrarix.sdk.info.ManifestInfo;
import com.cyrarix.sdk.info.SslInfo;
import com.cyrarix.sdk.infosource.InfoSource;
import com.cyrarix.sdk.request.ValueRequestHandler;

/**
 * Answers environment requests by building a fresh snapshot from four info sources.
 */
public class EnvironmentInfoFactory extends ValueRequestHandler {

    public final InfoSource<ManifestInfo> manifestInfoSource;
    public final InfoSource<HardwareInfo> hardwareInfoSource;
    public final InfoSource<GeneralInfo> generalInfoSource;
    public final InfoSource<SslInfo> sslInfoSource;

    public EnvironmentInfoFactory(
            InfoSource<ManifestInfo> manifestInfoSource,
            InfoSource<HardwareInfo> hardwareInfoSource,
            InfoSource<GeneralInfo> generalInfoSource,
            InfoSource<SslInfo> sslInfoSource) {
        this.manifestInfoSource = manifestInfoSource;
        this.hardwareInfoSource = hardwareInfoSource;
        this.generalInfoSource = generalInfoSource;
        this.sslInfoSource = sslInfoSource;
    }

    @Override
    public EnvironmentInfo computeValue() {
        ManifestInfo manifestInfo = manifestInfoSource.get();
        HardwareInfo hardwareInfo = hardwareInfoSource.get();
        GeneralInfo generalInfo = generalInfoSource.get();
        SslInfo sslInfo = sslInfoSource.get();
        return new EnvironmentInfo(manifestInfo, hardwareInfo, generalInfo, sslInfo);
    }

}
