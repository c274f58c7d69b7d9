/*
 * Immutable snapshot of one file's attributes. Each with-method returns a copy with one field
 * replaced, so wrapping providers can add a creation time, permissions, a name or a size. toModel
 * converts the result into the transfer model.
 */
package com.cyrarix.sdk.filesystem.info;

import java.io.File;
import java.util.Date;

public class FileInfo {
    public final File file;
    public final String name;
    public final String permissions;
    /**
     * Null when the size calculator could not compute a size.
     */
    public final Long size;
    public final Date created;
    public final Date modified;

    /**
     * The parameter order differs from the field order: created comes before modified, and name
     * is last.
     */
    public FileInfo(File file, Date created, Date modified, Long size, String permissions, String name) {
        this.file = file;
        this.created = created;
        this.modified = modified;
        this.size = size;
        this.permissions = permissions;
        this.name = name;
    }

    public FileInfo withCreated(Date created) {
        return new FileInfo(file, created, modified, size, permissions, name);
    }

    public FileInfo withPermissions(String permissions) {
        return new FileInfo(file, created, modified, size, permissions, name);
    }

    public FileInfo withName(String name) {
        return new FileInfo(file, created, modified, size, permissions, name);
    }

    public FileInfo withSize(Long size) {
        return new FileInfo(file, created, modified, size, permissions, name);
    }

    /**
     * isDirectory and getPath are not stored; they are read from the file when toModel runs, so
     * they reflect the file system at conversion time.
     */
    public com.cyrarix.sdk.files.FileInfo toModel() {
        // Without a name, the file name is sent in its place.
        return new com.cyrarix.sdk.files.FileInfo(
            file.isDirectory(),
            name != null ? name : file.getName(),
            file.getPath(),
            created,
            modified,
            size,
            permissions
        );
    }
}
