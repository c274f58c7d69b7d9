/*
 * Wraps another provider and adds a creation time and an ls-style permission string, both read
 * through java.nio PosixFileAttributes, for listings and for single files. When reading the
 * attributes fails with an IOException, the error is logged and the delegate's FileInfo is
 * returned unchanged.
 */
package com.cyrarix.sdk.filesystem.info;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.collections.CollectionMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class PosixFileInfoProvider implements FileInfoProvider {

    public final FileInfoProvider delegate;

    public PosixFileInfoProvider(FileInfoProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<FileInfo> list(File dir) {
        return CollectionMapper.map(
            delegate.list(dir),
            new CollectionMapper.Mapper<FileInfo, FileInfo>() {
                @Override
                public FileInfo map(FileInfo input) {
                    return withPosixAttributes(input);
                }
            }
        );
    }

    @Override
    public FileInfo describe(File file) {
        return withPosixAttributes(delegate.describe(file));
    }

    public final FileInfo withPosixAttributes(FileInfo fileInfo) {
        try {
            // Files.readAttributes follows symbolic links by default, so the attributes are those
            // of the link target.
            PosixFileAttributes attrs =
                    Files.readAttributes(fileInfo.file.toPath(), PosixFileAttributes.class);
            return fileInfo
                    .withCreated(
                            new Date(attrs.creationTime().toMillis()))
                    .withPermissions(
                            permissionString(fileInfo.file, attrs.permissions())
                    );
        } catch (IOException e) {
            // The log entry is the only trace of the failure; the caller gets the delegate's
            // FileInfo without a creation time or POSIX permissions added.
            CyrarixLogger.d(e);
            return fileInfo;
        }
    }

    public final String permissionString(File file, Set<PosixFilePermission> permissions) {
        // The leading empty string forces string concatenation; without it the char values would
        // be added as integers. The result has ten characters: a type character, then read, write
        // and execute for owner, group and others. For example, a directory with all owner rights
        // and read plus execute for group and others gives "drwxr-xr-x".
        return "" +
            typeChar(file.isDirectory()) +
            readChar(permissions.contains(PosixFilePermission.OWNER_READ)) +
            writeChar(permissions.contains(PosixFilePermission.OWNER_WRITE)) +
            execChar(permissions.contains(PosixFilePermission.OWNER_EXECUTE)) +
            readChar(permissions.contains(PosixFilePermission.GROUP_READ)) +
            writeChar(permissions.contains(PosixFilePermission.GROUP_WRITE)) +
            execChar(permissions.contains(PosixFilePermission.GROUP_EXECUTE)) +
            readChar(permissions.contains(PosixFilePermission.OTHERS_READ)) +
            writeChar(permissions.contains(PosixFilePermission.OTHERS_WRITE)) +
            execChar(permissions.contains(PosixFilePermission.OTHERS_EXECUTE));
    }

    /**
     * Only directories are told apart from everything else; links and special files also get '-'.
     */
    public final char typeChar(boolean isFolder) {
        return isFolder ? 'd' : '-';
    }

    public final char readChar(boolean yes) {
        return yes ? 'r' : '-';
    }

    public final char writeChar(boolean yes) {
        return yes ? 'w' : '-';
    }

    public final char execChar(boolean yes) {
        return yes ? 'x' : '-';
    }
}
