/*
 * Creates one EnvironmentInfoFactory in the constructor, fed by four info sources covering
 * manifest, hardware, general OS/locale data and TLS. In setup the factory is registered as the
 * handler for EnvironmentInfoRequest.
 */
package com.cyrarix.sdk.monitors.environment;

import android.content.Context;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.device.AndroidDeviceInfo;
import com.cyrarix.sdk.environment.EnvironmentInfoFactory;
import com.cyrarix.sdk.environment.EnvironmentInfoRequest;
import com.cyrarix.sdk.infosource.GeneralInfoSource;
import com.cyrarix.sdk.infosource.HardwareInfoSource;
import com.cyrarix.sdk.infosource.ManifestInfoSource;
import com.cyrarix.sdk.infosource.SslInfoSource;

/**
 * Answers environment.get-env-info with the app's manifest, TLS, OS and device facts.
 */
public class EnvironmentMonitor extends Monitor {

    public final EnvironmentInfoFactory infoFactory;

    public EnvironmentMonitor(Context context) {
        infoFactory = new EnvironmentInfoFactory(new ManifestInfoSource(context),
                new HardwareInfoSource(context, new AndroidDeviceInfo(context)), new GeneralInfoSource(),
                new SslInfoSource());
    }

    @Override
    public String getId() {
        return "environment";
    }

    @Override
    public void setup() {
        // The factory itself is the handler here, so the sources built in the constructor are the
        // ones used for every request.
        on(EnvironmentInfoRequest.class, infoFactory);
    }
}
