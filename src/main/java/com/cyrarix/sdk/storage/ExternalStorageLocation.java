/*
 * Storage location on external storage whose access depends on runtime permissions. When legacy
 * storage is assumed, reads and writes are always allowed. That is the default below API 29 (Q).
 */
package com.cyrarix.sdk.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyrarix.sdk.permissions.PermissionChecker;

import java.io.File;

public class ExternalStorageLocation extends StorageLocation {

    public static final boolean LEGACY_STORAGE = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

    public final Context context;
    public final boolean legacyStorage;

    public ExternalStorageLocation(Context context, String name, File root) {
        this(context, name, root, LEGACY_STORAGE);
    }

    /**
     * Passing legacyStorage explicitly overrides the API-level default, for instance to force the
     * permission checks.
     */
    public ExternalStorageLocation(Context context, String name, File root, boolean legacyStorage) {
        super(name, root);
        this.context = context;
        this.legacyStorage = legacyStorage;
    }

    @Override
    public boolean isReadable() {
        // This short-circuits: with legacy storage the permission is never queried.
        return legacyStorage
                || PermissionChecker.checkPermissionResult(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean isWritable() {
        return legacyStorage
                || PermissionChecker.checkPermissionResult(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
