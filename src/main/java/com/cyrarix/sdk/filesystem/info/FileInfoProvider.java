package com.cyrarix.sdk.filesystem.info;

import java.io.File;
import java.util.List;

/**
 * Source of FileInfo entries. Providers wrap a delegate to add attributes.
 */
public interface FileInfoProvider {

    FileInfo describe(File file);

    /**
     * Lists the entries of the given directory.
     */
    List<FileInfo> list(File dir);

}
