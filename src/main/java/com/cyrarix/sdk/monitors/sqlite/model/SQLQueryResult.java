package com.cyrarix.sdk.monitors.sqlite.model;

import java.util.List;

/**
 * The column names and the rows of a query, each cell as a string.
 */
public final class SQLQueryResult {
    private final String[] columns;
    private final List<String[]> rows;

    public SQLQueryResult(String[] columns, List<String[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public String[] getColumns() {
        return columns;
    }

    public List<String[]> getRows() {
        return rows;
    }
}
