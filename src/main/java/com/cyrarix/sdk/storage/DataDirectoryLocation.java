/*
 * Storage location rooted at the app's private data directory, always reported as readable and
 * writable.
 */
package com.cyrarix.sdk.storage;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class DataDirectoryLocation extends StorageLocation {

    public DataDirectoryLocation(File root) {
        super("DataDirectory", root);
    }

    /**
     * No permission is needed for the app's own data directory.
     */
    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    public static StorageLocation create(Context context) {
        return new DataDirectoryLocation(getDataDirectory(context));
    }

    /**
     * Context.getDataDir exists only from API 26 (O); older releases read the same path from
     * ApplicationInfo.dataDir.
     */
    public static File getDataDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getDataDir();
        } else {
            return new File(context.getApplicationInfo().dataDir);
        }
    }
}
