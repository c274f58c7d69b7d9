/*
 * Immutable description of one file-system entry, whose public final fields Jackson writes under
 * the hyphenated JSON keys given in the annotations.
 */
package com.cyrarix.sdk.files;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class FileInfo {

    @JsonProperty("directory")
    public final boolean isDirectory;

    @JsonProperty("name")
    public final String name;

    @JsonProperty("path")
    public final String path;

    @JsonProperty("created-date")
    public final Date createdDate;

    @JsonProperty("modified-date")
    public final Date modifiedDate;

    /**
     * Boxed, so the size can be null; isDirectory is a primitive and always has a value.
     */
    @JsonProperty("size")
    public final Long size;

    @JsonProperty("permissions")
    public final String permissions;

    /**
     * Arguments are stored as given, with no null or range checks.
     */
    public FileInfo(boolean isDirectory, String name, String path, Date createdDate,
             Date modifiedDate, Long size, String permissions) {
        this.isDirectory = isDirectory;
        this.name = name;
        this.path = path;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.size = size;
        this.permissions = permissions;
    }
}
