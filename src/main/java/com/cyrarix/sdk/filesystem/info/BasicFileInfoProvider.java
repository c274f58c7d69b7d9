/*
 * Builds FileInfo values from plain java.io.File calls and a pluggable FileSizeCalculator. It is
 * the innermost provider, and the other providers wrap it and add to its results.
 */
package com.cyrarix.sdk.filesystem.info;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Fills only file, modified time and size; created, permissions and name stay null for wrapping
 * providers to add.
 */
public class BasicFileInfoProvider implements FileInfoProvider {

    public final FileSizeCalculator sizeCalculator;

    public BasicFileInfoProvider(FileSizeCalculator sizeCalculator) {
        this.sizeCalculator = sizeCalculator;
    }

    @Override
    public FileInfo describe(File file) {
        return toFileInfo(file);
    }

    @Override
    public List<FileInfo> list(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read, and that case
        // yields an empty list instead of an exception.
        File[] files = dir.listFiles();
        return files != null ? toFileInfos(files) : Collections.<FileInfo> emptyList();
    }


    public final FileInfo toFileInfo(File file) {
        // A lastModified of 0 means the time is unknown or the file is missing, so modified
        // becomes null.
        return new FileInfo(file, null,
                file.lastModified() != 0L ? new Date(file.lastModified()) : null,
                sizeCalculator.sizeOrNull(file),
                null, null);
    }

    public final List<FileInfo> toFileInfos(File[] files) {
        List<FileInfo> result = new LinkedList<>();
        for (File file : files) {
            // Symbolic links are dropped from listings, but describe still reports them.
            if (!SymlinkUtils.isSymlink(file)) {
                result.add(toFileInfo(file));
            }
        }
        return result;
    }

}
