/*
 * Named root directory that reports read and write access and tests whether a path lies inside it.
 */
package com.cyrarix.sdk.storage;

import java.io.File;
import java.io.IOException;

public abstract class StorageLocation {

    public final String name;
    public final File root;

    public StorageLocation(String name, File root) {
        this.name = name;
        this.root = root;
    }

    public abstract boolean isReadable();
    public abstract boolean isWritable();

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator-terminated prefix keeps /data/app from matching /data/apple. Returns false when
     * resolution fails.
     */
    public boolean isWithin(String path) {
        try {
            String rootPath = root.getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            if (filePath.equals(rootPath)) {
                return true;
            }
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
