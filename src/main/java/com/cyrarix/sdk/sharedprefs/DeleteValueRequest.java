/*
 * Message named "shared-prefs.delete-value" that names a preference file and a key within it, both
 * bound by Jackson to JSON keys of the same names. Its Response carries the same two fields, set
 * only through its constructor.
 */
package com.cyrarix.sdk.sharedprefs;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Delete value by key from shared preference file
 */
@Request("shared-prefs.delete-value")
public final class DeleteValueRequest implements AnsRequest<DeleteValueRequest.Response> {

    @RequestResponse
    public static final class Response {
        @JsonProperty("fileName")
        public final String fileName;
        @JsonProperty("key")
        public final String key;
        public Response(String fileName, String key) {
            this.fileName = fileName;
            this.key = key;
        }
    }

    @JsonProperty("fileName")
    public String fileName;

    @JsonProperty("key")
    public String key;
}
