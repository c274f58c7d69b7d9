package com.cyrarix.sdk.permissions;

import java.io.Serializable;

public final class PermissionRequest implements Serializable {

    public final boolean hasName;
    public final String name;
    public final int requestCode;
    public final String[] names;

    /**
     * hasName is true exactly when name is non-null.
     */
    public PermissionRequest(String name, int requestCode, String... permissionNames) {
        this(name != null, name, requestCode, permissionNames);
    }

    /**
     * Returns the same request with only the flag replaced. The names array is shared, not copied.
     */
    public PermissionRequest copyWithFlag(boolean hasPermissionFlag) {
        return new PermissionRequest(hasPermissionFlag, name, requestCode, names);
    }

    public PermissionRequest(boolean hasPermissionFlag, String name, int requestCode, String[] names) {
        this.hasName = hasPermissionFlag;
        this.name = name;
        this.requestCode = requestCode;
        this.names = names;
    }
}
