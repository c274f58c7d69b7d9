package com.cyrarix.sdk.sqlite.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base for sqlite requests. It implements raw AnsRequest, so it declares no reply type.
 */
public abstract class DatabaseRequest implements AnsRequest {

    /**
     * Names the target database.
     */
    @JsonProperty("database")
    public String database;
}
