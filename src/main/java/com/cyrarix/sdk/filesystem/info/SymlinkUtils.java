/*
 * Detects symbolic links. From Android O it uses NIO; on older versions it compares canonical
 * paths, and an IOException counts as not a link.
 */
package com.cyrarix.sdk.filesystem.info;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public abstract class SymlinkUtils {

    public static boolean isSymlink(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Files.isSymbolicLink(file.toPath());
        } else {
            try {
                return isSymlinkByCanonicalPath(file);
            } catch (IOException e) {
                return false;
            }
        }
    }

    public static boolean isSymlinkByCanonicalPath(File file) throws IOException {
        // The parent is canonicalized first, so links among ancestor directories do not make the
        // file itself look like a link; only the last path component is tested.
        if (file.getParent() != null) {
            File fileInCanonicalDir;
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
            file = fileInCanonicalDir;
        }

        final File canonicalFile = file.getCanonicalFile();
        return !canonicalFile.equals(file.getAbsoluteFile());
    }
}
