package com.cyrarix.sdk.filesystem.response;

import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

@RequestResponse
public class ItemSize {

    /**
     * The size is a long, so values above the int range are kept.
     */
    @JsonProperty("size")
    final public long size;

    public ItemSize(long size) {
        this.size = size;
    }
}
