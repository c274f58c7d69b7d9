package com.cyrarix.sdk.filesystem.response;

import com.cyrarix.sdk.core.message.RequestResponse;
import com.cyrarix.sdk.files.FileInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A reply that lists the FileInfo entries. The list is stored as given.
 */
@RequestResponse
public class ItemList {

    @JsonProperty("items")
    final public List<FileInfo> items;

    public ItemList(List<FileInfo> items) {
        this.items = items;
    }
}
