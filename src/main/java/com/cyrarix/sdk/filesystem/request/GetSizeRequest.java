package com.cyrarix.sdk.filesystem.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.filesystem.response.ItemSize;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Handled as "file-system.get-size". The reply is an ItemSize that carries one long value.
 */
@Request("file-system.get-size")
public class GetSizeRequest implements AnsRequest<ItemSize> {

    @JsonProperty("path")
    public String path;

    @Override
    public String toString() {
        return "GetSizeRequest{" +
                "path='" + path + '\'' +
                '}';
    }
}
