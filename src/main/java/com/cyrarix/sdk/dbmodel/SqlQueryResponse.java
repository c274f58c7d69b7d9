/*
 * Response to a query. Jackson writes the databaseVersion field inherited from VersionedResponse
 * together with the "columns" and "rows" arrays, both taken from an SQLQueryResult when the
 * response is constructed.
 */
package com.cyrarix.sdk.dbmodel;

import com.cyrarix.sdk.core.message.RequestResponse;
import com.cyrarix.sdk.monitors.sqlite.model.SQLQueryResult;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@RequestResponse
public class SqlQueryResponse extends VersionedResponse {

    @JsonProperty("columns")
    private final String[] columns;

    @JsonProperty("rows")
    private final List<String[]> rows;

    public SqlQueryResponse(int databaseVersion, SQLQueryResult queryResult) {
        super(databaseVersion);
        this.columns = queryResult.getColumns();
        this.rows = queryResult.getRows();
    }
}
