/*
 * Computes a size by summing file lengths through directories recursively, without following
 * symbolic links.
 */
package com.cyrarix.sdk.filesystem.info;

import java.io.File;

public class RecursiveFileSizeCalculator implements FileSizeCalculator {

    @Override
    public Long sizeOrNull(File file){
        // Any Exception, such as a SecurityException, becomes a null size.
        try {
            return size(file);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public long size(File file) {
        // A link counts as 0, so a link to a parent directory cannot loop. For example, a
        // directory holding a 100-byte file, a 250-byte file and a link sums to 350.
        if (SymlinkUtils.isSymlink(file)) {
            return 0L;
        }
        if (!file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        File[] files = file.listFiles();
        if (files == null) {
            return 0L;
        }
        long total = 0;
        for (File child : files) {
            total += size(child);
        }
        return total;
    }
}
