/*
 * Chooses the provider chain by API level: below Android O, LsFileInfoProvider adds permissions;
 * otherwise PosixFileInfoProvider adds permissions and creation time on top of
 * BasicFileInfoProvider.
 */
package com.cyrarix.sdk.filesystem.info;

import android.os.Build;

public abstract class FileInfoProviderFactory {

    public static FileInfoProvider create(FileSizeCalculator fileSizeCalculator) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new LsFileInfoProvider(
                    new BasicFileInfoProvider(fileSizeCalculator));
        } else {
            return new PosixFileInfoProvider(
                    new BasicFileInfoProvider(fileSizeCalculator));
        }
    }

}
