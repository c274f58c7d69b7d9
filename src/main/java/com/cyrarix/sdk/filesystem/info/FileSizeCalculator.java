/*
 * Size calculation contract; sizeOrNull allows null for an unknown size.
 */
package com.cyrarix.sdk.filesystem.info;

import java.io.File;

public interface FileSizeCalculator {
    Long sizeOrNull(File file);

    long size(File file);
}
