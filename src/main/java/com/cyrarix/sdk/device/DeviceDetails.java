/*
 * Device facts: identifier, form factor, emulator flag, kernel version and name.
 */
package com.cyrarix.sdk.device;

import com.cyrarix.sdk.session.DeviceType;

public interface DeviceDetails {

    String getUniqueId();

    DeviceType getDeviceType();

    boolean isEmulator();

    String getKernelVersion();

    String getDeviceName();
}
