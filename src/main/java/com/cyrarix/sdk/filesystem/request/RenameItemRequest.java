package com.cyrarix.sdk.filesystem.request;

import com.cyrarix.sdk.core.message.Request;
import com.fasterxml.jackson.annotation.JsonProperty;

@Request("file-system.rename-item")
public class RenameItemRequest {

    /**
     * Path of the item to rename.
     */
    @JsonProperty("path")
    public String path;

    /**
     * New name for the item.
     */
    @JsonProperty("name")
    public String name;

    @Override
    public String toString() {
        // Logs only the path; the name is left out.
        return "RenameItemRequest{" +
                "path='" + path + '\'' +
                '}';
    }
}
