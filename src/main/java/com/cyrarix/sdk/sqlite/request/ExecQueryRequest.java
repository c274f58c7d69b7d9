package com.cyrarix.sdk.sqlite.request;

import com.cyrarix.sdk.core.message.Request;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Handled as "sqlite.exec-query". The database is taken from DatabaseRequest.
 */
@Request("sqlite.exec-query")
public class ExecQueryRequest extends DatabaseRequest {

    /**
     * The SQL text, sent as one string with no separate arguments.
     */
    @JsonProperty("query")
    public String query;
}
