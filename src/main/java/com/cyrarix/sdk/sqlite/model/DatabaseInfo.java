package com.cyrarix.sdk.sqlite.model;

import com.cyrarix.sdk.monitors.sqlite.model.Database;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Describes one database. The id is serialized under "id", not "databaseId".
 */
public class DatabaseInfo {

    @JsonProperty("name")
    final public String name;

    @JsonProperty("id")
    final public String databaseId;

    @JsonProperty("path")
    final public String path;

    public DatabaseInfo(String databaseId, Database database) {
        // Both database and database.file must be non-null here.
        this(databaseId, database.name, database.file.getPath());
    }

    public DatabaseInfo(String databaseId, String name, String path) {
        this.name = name;
        this.databaseId = databaseId;
        this.path = path;
    }
}
