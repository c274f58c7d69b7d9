/*
 * Builds the device and app description that is sent when a session starts. It combines Android
 * Build constants with the injected device details and app info. The object is built on the first
 * getDeviceInfo call and returned unchanged afterwards. Because getDeviceInfo is synchronized,
 * threads racing on the first call still share one instance.
 */
package com.cyrarix.sdk.session;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyrarix.sdk.device.DeviceDetails;
import com.cyrarix.sdk.environment.DeviceInfoProvider;
import com.cyrarix.sdk.util.StringSanitizer;

public final class DefaultSessionInfoProvider implements SessionInfoProvider {

    public final DeviceDetails deviceInfo;
    public final DeviceInfoProvider appInfo;

    public DeviceInfo sessionInfo;

    public DefaultSessionInfoProvider(
            Context context, DeviceInfoProvider appInfo, DeviceDetails deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
    }

    @Override
    public synchronized DeviceInfo getDeviceInfo() {
        // Built once and cached for later calls
        if (sessionInfo == null) {
            String model = Build.MODEL;
            String deviceFullName = Build.MANUFACTURER + " " + model;
            String deviceName = deviceInfo.getDeviceName();
            // The display name falls back to manufacturer plus model when the device name is
            // empty; for example, maker "M" and model "X1" give "M X1". The last argument is true
            // only when the device is not reported as an emulator.
            sessionInfo = new DeviceInfo(
                    StringSanitizer.sanitize(model),
                    deviceFullName,
                    "Android",
                    StringSanitizer.sanitize(Build.VERSION.RELEASE),
                    "android",
                    normalizeVersion("1.5.0"),
                    null,
                    TextUtils.isEmpty(deviceName) ? deviceFullName : deviceName,
                    deviceInfo.getUniqueId(),
                    deviceInfo.getDeviceType().label,
                    appInfo.getAppName(),
                    appInfo.getAppVersion(),
                    appInfo.getBuildNumber(),
                    appInfo.getBundleId(),
                    appInfo.getIcon(),
                    !deviceInfo.isEmulator()
            );
        }
        return sessionInfo;
    }

    /**
     * Removes every "-SNAPSHOT" marker, so "1.5.0-SNAPSHOT" becomes "1.5.0"; other versions come
     * back unchanged.
     */
    public final String normalizeVersion(String version) {
        if (version.contains("-SNAPSHOT")) {
            return version.replace("-SNAPSHOT", "");
        }
        return version;
    }
}
