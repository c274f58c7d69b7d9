/*
 * Response body that Jackson serializes as an object with a single "databases" array that holds
 * the given DatabaseInfo entries.
 */
package com.cyrarix.sdk.dbmodel;

import com.cyrarix.sdk.core.message.RequestResponse;
import com.cyrarix.sdk.sqlite.model.DatabaseInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@RequestResponse
public class DatabaseListResponse {
    @JsonProperty("databases")
    private final List<DatabaseInfo> databases;

    public DatabaseListResponse(List<DatabaseInfo> databases) {
        this.databases = databases;
    }
}
