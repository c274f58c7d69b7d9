/*
 * Message named "shared-prefs.delete-file" that carries the target file name under the JSON key
 * "fileName". It is answered with a Response holding a file name under the same key.
 */
package com.cyrarix.sdk.sharedprefs;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request to delete a shared preference file
 */
@Request("shared-prefs.delete-file")
public final class DeleteFileRequest implements AnsRequest<DeleteFileRequest.Response> {

    @RequestResponse
    public static final class Response {
        @JsonProperty("fileName")
        public final String fileName;
        public Response(String fileName) {
            this.fileName = fileName;
        }
    }

    @JsonProperty("fileName")
    public String fileName;
}
