/*
 * Receives a permission request's outcome: a granted result, or a denied request code.
 */
package com.cyrarix.sdk.permission;

public interface PermissionListener {

    void onPermissionGranted(PermissionResult permissionResult);
    void onPermissionDenied(int requestCode);
}
