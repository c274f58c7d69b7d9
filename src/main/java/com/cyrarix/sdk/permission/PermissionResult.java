/*
 * Holds the permission names and request code given to listeners on a grant; the array is stored
 * by reference, not copied.
 */
package com.cyrarix.sdk.permission;

public class PermissionResult {

    public final String[] permissions;
    public final int requestCode;

    public PermissionResult(String[] permissions, int requestCode) {
        this.permissions = permissions;
        this.requestCode = requestCode;
    }
}
