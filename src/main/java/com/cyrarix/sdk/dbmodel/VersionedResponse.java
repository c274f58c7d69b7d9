package com.cyrarix.sdk.dbmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class of database responses that carry the database version.
 *
 *  {
 *     "databaseVersion": 0
 *     ...
 *  }
 */
public abstract class VersionedResponse {
    /**
     * Jackson serializes the private field directly, so no getter is needed.
     */
    @JsonProperty("databaseVersion")
    private final int databaseVersion;

    public VersionedResponse(int databaseVersion) {
        this.databaseVersion = databaseVersion;
    }
}
