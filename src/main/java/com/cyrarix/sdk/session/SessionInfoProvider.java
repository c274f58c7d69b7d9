package com.cyrarix.sdk.session;

/**
 * Provides information about device and app for CyraRix session
 */
public interface SessionInfoProvider {

    /**
     * @return information about device and app for the session
     */
    DeviceInfo getDeviceInfo();

}
