/*
 * Holds one process-wide PermissionManager, created through ManagerHolder. requestPermission
 * starts PermissionActivity for a request. onRequestPermissionsResult takes Android's result
 * arrays, decides between granted and denied, and hands the outcome to the dispatcher. The
 * dispatcher calls every registered listener in turn. Listeners can only be added, and a repeated
 * add of an equal listener is ignored.
 */
package com.cyrarix.sdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cyrarix.sdk.activity.permission.PermissionActivity;
import com.cyrarix.sdk.permissions.PermissionRequest;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class PermissionManager {

    public final PermissionDispatcher dispatcher = new PermissionDispatcher();

    /**
     * Static and independent of the singleton; it only starts the activity for the given request.
     */
    public static void requestPermission(Context context, PermissionRequest permissionRequest) {
        PermissionActivity.startPermissionRequest(context, permissionRequest);
    }

    public static PermissionManager getInstance() {
        return ManagerHolder.getInstance();
    }

    public void addListener(PermissionListener listener) {
        dispatcher.addListener(listener);
    }

    /**
     * Granted only when every result is PERMISSION_GRANTED. An empty array, which Android
     * returns for an interrupted request, counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResult) {
        // With PERMISSION_GRANTED 0 and PERMISSION_DENIED -1, results [0, 0] stay true, while [0,
        // -1] turn false on the second entry.
        boolean granted = grantedResult.length > 0;
        for (int result : grantedResult) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            dispatcher.onPermissionGranted(new PermissionResult(permissions, requestCode));
        } else {
            dispatcher.onPermissionDenied(requestCode);
        }
    }

    /**
     * Fans each outcome out to every registered listener, in the set's insertion order.
     */
    public static final class PermissionDispatcher implements PermissionListener{

        /**
         * CopyOnWriteArraySet iterates over a snapshot, so a listener added during dispatch is
         * first called on the next outcome.
         */
        public final Collection<PermissionListener> listeners = new CopyOnWriteArraySet<>();

        /**
         * The set already drops duplicates, so a listener equal to one present is never called
         * twice per outcome.
         */
        public final void addListener(PermissionListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void onPermissionGranted(PermissionResult permissionResult) {
            for (PermissionListener listener: listeners) {
                listener.onPermissionGranted(permissionResult);
            }
        }

        @Override
        public void onPermissionDenied(int requestCode) {
            for (PermissionListener listener: listeners) {
                listener.onPermissionDenied(requestCode);
            }
        }
    }

    /**
     * INSTANCE is created when this class is first initialized, and JVM class initialization runs
     * that creation exactly once.
     */
    public static abstract class ManagerHolder {
        public static final PermissionManager INSTANCE = new PermissionManager();

        public static PermissionManager getInstance() {
            return INSTANCE;
        }

    }
}
