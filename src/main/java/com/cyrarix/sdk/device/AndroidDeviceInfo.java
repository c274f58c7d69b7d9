/*
 * Supplies DeviceDetails values from Android system APIs. The unique id and kernel version are
 * computed on first request and cached under the instance lock, so later calls return the same
 * string; a null result is not cached and is computed again on the next call. Device type comes
 * from the UI mode, with normal mode split into tablet or phone by screen size. The device name is
 * read only below API level 30, from the Bluetooth adapter name or else from manufacturer and
 * model.
 */
package com.cyrarix.sdk.device;

import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.session.DeviceType;
import com.cyrarix.sdk.util.DeviceUtils;
import com.cyrarix.sdk.util.StringSanitizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Device information accessor.
 */
public class AndroidDeviceInfo implements DeviceDetails {

    public static final String TAG = "b";

    public final Context context;
    /**
     * Both caches stay null until their synchronized getter first runs.
     */
    public String cachedUniqueId;
    public String kernelVersion;

    /**
     * @param context Android {@link Context} for accessing device parameters.
     */
    public AndroidDeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Returns device unique identifier.
     * @return a unique device identifier.
     */
    @Override
    public synchronized String getUniqueId() {
        if (cachedUniqueId == null) {
            cachedUniqueId = DeviceUtils.getUniqueId(context);
        }
        return cachedUniqueId;
    }

    @Override
    public DeviceType getDeviceType() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager is treated as an undefined mode, which reports UNKNOWN.
        int mode = uiModeManager != null ? uiModeManager.getCurrentModeType() : Configuration.UI_MODE_TYPE_UNDEFINED;
        switch (mode) {
            case Configuration.UI_MODE_TYPE_UNDEFINED:
                return DeviceType.UNKNOWN;
            case Configuration.UI_MODE_TYPE_NORMAL:
                return isTablet() ? DeviceType.TABLET : DeviceType.PHONE;
            case Configuration.UI_MODE_TYPE_CAR:
                return DeviceType.CAR;
            case Configuration.UI_MODE_TYPE_TELEVISION:
                return DeviceType.TV;
            case Configuration.UI_MODE_TYPE_APPLIANCE:
                // Appliance mode, like any mode not listed, is reported as a phone.
                return DeviceType.PHONE;
            case Configuration.UI_MODE_TYPE_WATCH:
                return DeviceType.WATCH;
            default:
                return DeviceType.PHONE;
        }
    }

    @Override
    public boolean isEmulator() {
        boolean result = false;
        try {
            // Android SDK emulator
            result = Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    @Override
    public synchronized String getKernelVersion() {
        if (kernelVersion == null) {
            kernelVersion = readKernelVersion();
        }
        return kernelVersion;
    }

    @Override
    public String getDeviceName() {
        // On API level 30 (R) and above no name is read and null is returned.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? readLegacyDeviceName() : null;
    }

    public final boolean isTablet() {
        // Only the size bits of screenLayout are compared: LARGE and XLARGE count as tablets,
        // SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public final String readKernelVersion() {
        // The os.version property is the fallback. It is kept when /proc/version is unreadable or
        // reading it throws, and is replaced by the file's first line otherwise.
        String kernel = System.getProperty("os.version");
        BufferedReader reader = null;
        File file = new File("/proc/version");
        if (file.canRead()) {
            try {
                reader = new BufferedReader(new FileReader(file));
                kernel = reader.readLine();
            } catch (Exception e) {
                CyrarixLogger.e("Exception while attempting to read kernel information: %s", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        CyrarixLogger.e("Exception while attempting to read kernel information: %s", e);
                    }
                }
            }
        }
        return kernel;
    }

    private String readLegacyDeviceName() {
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the name is built from Build fields; otherwise the adapter's
        // name is used.
        if (bta == null) {
            final String manufacturer = StringSanitizer.sanitize(Build.MANUFACTURER);
            final String model = StringSanitizer.sanitize(Build.MODEL);
            // Avoids repeating the manufacturer. Example: a sanitized manufacturer Google and
            // model Pixel 5 give "Google Pixel 5", while a model of Google Pixel is returned
            // unchanged.
            return !model.startsWith(manufacturer) ? String.format(Locale.US, "%s %s", manufacturer, model) : model;
        } else {
            return StringSanitizer.sanitize(bta.getName());
        }
    }

}
