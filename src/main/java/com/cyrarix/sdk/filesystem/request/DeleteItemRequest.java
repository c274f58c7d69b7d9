package com.cyrarix.sdk.filesystem.request;

import com.cyrarix.sdk.core.message.Request;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Handled as the "file-system.delete-item" message. It does not implement AnsRequest, so no typed
 * response is declared.
 */
@Request("file-system.delete-item")
public class DeleteItemRequest {

    @JsonProperty("path")
    public String path;

    @Override
    public String toString() {
        // Logs only the path.
        return "DeleteItemRequest{" +
                "path='" + path + '\'' +
                '}';
    }
}
