package com.cyrarix.sdk.sqlite.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * An SQL statement with its arguments. Equality compares the contents of the args array.
 */
public class SqlQuery {

    @JsonProperty("sql")
    private final String sql;

    @JsonProperty("args")
    private final Object[] args;

    public SqlQuery(String sql, Object[] args) {
        this.sql = sql;
        // The array is stored as given. Changing its elements later changes the results of equals
        // and hashCode.
        this.args = args;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SqlQuery sqlQuery = (SqlQuery) o;

        if (sql != null ? !sql.equals(sqlQuery.sql) : sqlQuery.sql != null) return false;
        // This compares elements one level deep. A nested array inside args is compared by
        // reference.
        return Arrays.equals(args, sqlQuery.args);
    }

    @Override
    public int hashCode() {
        int result = sql != null ? sql.hashCode() : 0;
        // Uses the same fields as equals, so equal queries get equal hash codes.
        result = 31 * result + Arrays.hashCode(args);
        return result;
    }

    @Override
    public String toString() {
        return "SQLQuery{" +
                "sql='" + sql + '\'' +
                ", args=" + Arrays.toString(args) +
                '}';
    }
}
