package com.cyrarix.sdk.filesystem.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.filesystem.response.ItemList;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Handled as "file-system.list-items". The reply is an ItemList of FileInfo entries.
 */
@Request("file-system.list-items")
public class ListItemsRequest implements AnsRequest<ItemList> {

    @JsonProperty("path")
    public String path;

    @Override
    public String toString() {
        return "ListItemsRequest{" +
                "path='" + path + '\'' +
                '}';
    }
}
