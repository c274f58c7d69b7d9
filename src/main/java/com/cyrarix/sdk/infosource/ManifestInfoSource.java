/*
 * Asks the package manager about the app's own package in a single call, requesting activities,
 * services, receivers, providers and permissions together. It then flattens the result into a
 * ManifestInfo and uses version checks to pick the version code and minimum SDK fields that the
 * running release supports. Absent arrays become empty lists.
 */
package com.cyrarix.sdk.infosource;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyrarix.sdk.info.ManifestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads the app's package, versions, permissions and components from the package manager.
 */
public class ManifestInfoSource implements InfoSource<ManifestInfo> {

    public final Context context;

    public ManifestInfoSource(Context context) {
        this.context = context;
    }

    @Override
    public ManifestInfo get() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info;
        try {
            // The flags are ORed, so one lookup fills every component array and
            // requestedPermissions; a flag left out leaves its array unfilled, and names() turns
            // that into an empty list.
            info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
                    | PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found. The checked exception is wrapped as an
            // unchecked one, so get() keeps the InfoSource signature without a throws clause.
            throw new IllegalStateException(e);
        }
        ApplicationInfo app = info.applicationInfo;
        // From Android P the long version code is used; below that the int versionCode is widened.
        // ApplicationInfo.minSdkVersion is read only from Android N, and 0 stands in for it before
        // that. loadLabel returns a CharSequence, which String.valueOf turns into a String.
        return new ManifestInfo(
                info.packageName,
                String.valueOf(app.loadLabel(packageManager)),
                info.versionName,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? app.minSdkVersion : 0,
                app.targetSdkVersion,
                info.requestedPermissions != null ? Arrays.asList(info.requestedPermissions)
                        : Collections.<String>emptyList(),
                names(info.activities), names(info.services), names(info.receivers), names(info.providers));
    }

    /**
     * Collects each component's class name in array order into a new ArrayList. A null array gives
     * an empty list, not null, so every ManifestInfo list field is non-null.
     */
    public static List<String> names(ComponentInfo[] components) {
        List<String> names = new ArrayList<String>();
        if (components != null) {
            for (ComponentInfo component : components) {
                names.add(component.name);
            }
        }
        return names;
    }
}
