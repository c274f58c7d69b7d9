package com.cyrarix.sdk.environment;

/**
 * Facts about the host app sent with the session start.
 */
public interface DeviceInfoProvider {
    String getAppName();

    String getAppVersion();

    String getBuildNumber();

    String getBundleId();

    /**
     * The app's icon as a Base64 PNG, or null.
     */
    String getIcon();
}
