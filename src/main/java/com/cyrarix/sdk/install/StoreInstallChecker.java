/*
 * Decides whether the app came from a known store by comparing the installer package name that the
 * PackageManager reports with a fixed list of installer package names.
 */
package com.cyrarix.sdk.install;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class StoreInstallChecker implements InstallSourceChecker {
    public final List<String> storeInstallers = Arrays.asList(
            "com.android.vending", // Google Play Store
            "com.google.android.feedback", // Google Feedback
            "com.amazon.venezia", // Amazon
            "com.sec.android.app.samsungapps" // Samsung
    );

    public final Context context;

    public StoreInstallChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean isInstalledFromStore() {
        String installerPackage = getInstallerPackage();
        // The match is exact and case-sensitive, and a null installer name yields false.
        return installerPackage != null && storeInstallers.contains(installerPackage);
    }

    public final String getInstallerPackage() {
        try {
            return context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());
        } catch (Throwable e) {
            return null;
        }
    }
}
