/*
 * Immutable record of one SQL query run against a named database and how long it took. It has
 * value equality over all three fields and Jackson keys for serialization.
 */
package com.cyrarix.sdk.querylog;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.sqlite.model.SqlQuery;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * SQL Query event
 * */
@Event("query-log")
public class QueryLogEvent {

    @JsonProperty("database")
    private final String database;

    @JsonProperty("query")
    private final SqlQuery query;

    @JsonProperty("duration")
    private final long duration;

    public QueryLogEvent(String database, SqlQuery query, long duration) {
        this.database = database;
        this.query = query;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a QueryLogEvent.
        if (o == null || getClass() != o.getClass()) return false;

        QueryLogEvent that = (QueryLogEvent) o;

        if (duration != that.duration) return false;
        // A null database or query compares equal only to null.
        if (database != null ? !database.equals(that.database) : that.database != null) return false;
        return query != null ? query.equals(that.query) : that.query == null;

    }

    @Override
    public int hashCode() {
        int result = database != null ? database.hashCode() : 0;
        result = 31 * result + (query != null ? query.hashCode() : 0);
        // Folds the 64-bit duration into 32 bits by XORing its two halves: 5 stays 5, and 1L<<32
        // becomes 1.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SQLQueryEvent{" +
                "database='" + database + '\'' +
                ", query=" + query +
                ", duration=" + duration +
                '}';
    }
}
