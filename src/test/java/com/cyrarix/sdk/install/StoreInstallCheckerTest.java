/*
 * Checks under Robolectric that StoreInstallChecker reports a store install only while the app's
 * installer package is com.android.vending.
 */
package com.cyrarix.sdk.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreInstallCheckerTest {

    @Test
    public void onlyAStoreInstallerCounts() {
        Application app = RuntimeEnvironment.getApplication();
        StoreInstallChecker checker = new StoreInstallChecker(app);
        // No installer name has been set for the app yet, so the check reads false.
        assertFalse(checker.isInstalledFromStore());

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(checker.isInstalledFromStore());

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "org.example.sideload");
        // Any other installer, here a sideload name, reads false again.
        assertFalse(checker.isInstalledFromStore());
    }
}
