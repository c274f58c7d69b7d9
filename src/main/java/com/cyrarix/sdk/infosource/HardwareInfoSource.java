/*
 * Builds a HardwareInfo from the Build constants, the injected DeviceDetails (device type label,
 * emulator flag, kernel version), the runtime's processor count and the current display metrics.
 * Both collaborators come in through the constructor, and each get() reads everything again.
 */
package com.cyrarix.sdk.infosource;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cyrarix.sdk.device.DeviceDetails;
import com.cyrarix.sdk.info.HardwareInfo;

import java.util.Arrays;

/**
 * Reads the device's maker and model, its kind, processor and screen.
 */
public class HardwareInfoSource implements InfoSource<HardwareInfo> {

    public final Context context;
    public final DeviceDetails deviceInfo;

    public HardwareInfoSource(Context context, DeviceDetails deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public HardwareInfo get() {
        // The metrics are fetched on every call rather than cached, so the size and density
        // reflect the resources at call time.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The ABI array becomes a fixed-size list view in the order Build gives it, and the
        // processor count is the number available to the VM.
        return new HardwareInfo(
                Build.MANUFACTURER,
                Build.MODEL,
                deviceInfo.getDeviceType().label,
                deviceInfo.isEmulator(),
                deviceInfo.getKernelVersion(),
                Arrays.asList(Build.SUPPORTED_ABIS),
                Runtime.getRuntime().availableProcessors(),
                metrics.widthPixels,
                metrics.heightPixels,
                metrics.densityDpi);
    }
}
