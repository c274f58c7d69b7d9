package com.cyrarix.sdk.filesystem.info;

import java.io.File;
import java.util.Date;

/**
 * Immutable. Each with method returns a new copy with one field changed.
 */
public class FileInfo {
    public final File file;
    public final String owner;
    public final String permissions;
    public final Long size;
    public final Date created;
    public final Date modified;

    /**
     * The parameter order differs from the field order: created comes before modified, and owner
     * is last.
     */
    public FileInfo(File file, Date created, Date modified, Long size, String permissions, String owner) {
        this.file = file;
        this.created = created;
        this.modified = modified;
        this.size = size;
        this.permissions = permissions;
        this.owner = owner;
    }

    public FileInfo withCreated(Date created) {
        return new FileInfo(file, created, modified, size, permissions, owner);
    }

    public FileInfo withPermissions(String permissions) {
        return new FileInfo(file, created, modified, size, permissions, owner);
    }

    public FileInfo withOwner(String owner) {
        return new FileInfo(file, created, modified, size, permissions, owner);
    }

    public FileInfo withSize(Long size) {
        return new FileInfo(file, created, modified, size, permissions, owner);
    }

    public com.cyrarix.sdk.files.FileInfo toModel() {
        // Without an owner, the file name is sent in its place.
        return new com.cyrarix.sdk.files.FileInfo(
            file.isDirectory(),
            owner != null ? owner : file.getName(),
            file.getPath(),
            created,
            modified,
            size,
            permissions
        );
    }
}
