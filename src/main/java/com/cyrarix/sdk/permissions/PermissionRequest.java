/*
 * Serializable description of a permission request: the permission names, a request code and an
 * optional rationale.
 */
package com.cyrarix.sdk.permissions;

import java.io.Serializable;

public final class PermissionRequest implements Serializable {

    public final boolean showRationale;
    public final String rationale;
    public final int requestCode;
    public final String[] names;

    /**
     * showRationale is true exactly when rationale is non-null.
     */
    public PermissionRequest(String rationale, int requestCode, String... permissionNames) {
        // For example, new PermissionRequest(null, 7, "a") has showRationale false.
        this(rationale != null, rationale, requestCode, permissionNames);
    }

    /**
     * Keeps rationale, requestCode and the same names array, and only replaces showRationale.
     */
    public PermissionRequest copyWithFlag(boolean showRationale) {
        return new PermissionRequest(showRationale, rationale, requestCode, names);
    }

    public PermissionRequest(boolean showRationale, String rationale, int requestCode, String[] names) {
        this.showRationale = showRationale;
        this.rationale = rationale;
        this.requestCode = requestCode;
        // Stores the caller's array as it is, so the request and the caller share it.
        this.names = names;
    }
}
