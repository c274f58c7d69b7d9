package com.cyrarix.sdk.filesystem.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.filesystem.response.FileContent;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Handled as "file-system.download-item". The reply is typed as FileContent, which holds the raw
 * bytes of the item.
 */
@Request("file-system.download-item")
public class DownloadItemRequest implements AnsRequest<FileContent> {

    @JsonProperty("path")
    public String path;

    @Override
    public String toString() {
        return "DownloadItemRequest{" +
                "path='" + path + '\'' +
                '}';
    }
}
