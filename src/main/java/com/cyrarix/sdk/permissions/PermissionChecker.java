/*
 * Checks whether this process holds runtime permissions.
 */
package com.cyrarix.sdk.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public abstract class PermissionChecker {

    public static boolean areAllGranted(Context context, String... permissions) {
        // Below API 23, permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first permission that isn't granted; an empty list returns true.
        for (String permission : permissions) {
            if (checkPermissionResult(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int checkPermissionResult(Context context, String permission) {
        // Checks against this app's own process and user ids.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
