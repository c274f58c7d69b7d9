/*
 * Decides whether this app may supply mock locations, choosing the check by Android version: from
 * Marshmallow the app-ops entry for mock location under this app's uid and package, before it the
 * global allow-mock-location secure setting. requireMockLocationEnabled turns a negative answer
 * into MockLocationDisabledException, which is how enableMock and disableMock can fail.
 */
package com.cyrarix.sdk.location.tracker;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class MockLocationChecker {
    public static void requireMockLocationEnabled(Context context) throws MockLocationDisabledException {
        if (!isMockLocationEnabled(context)) throw new MockLocationDisabledException();
    }

    public static boolean isMockLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isMockLocationAllowedByAppOps(context);
        } else {
            return isMockLocationAllowedBySettings(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isMockLocationAllowedByAppOps(Context context) {
        try {
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts; ignored, errored or default modes all report false.
            return opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION,
                    android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (SecurityException ignored) {
            return false;
        }
    }

    public static boolean isMockLocationAllowedBySettings(Context context) {
        String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // An unset setting counts as disabled; any value other than "0" counts as enabled.
        return mockLocation != null && !mockLocation.equals("0");
    }
}
