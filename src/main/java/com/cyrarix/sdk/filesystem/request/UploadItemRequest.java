package com.cyrarix.sdk.filesystem.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.files.FileInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Handled as "file-system.upload-item". The reply is the FileInfo of the written item.
 */
@Request("file-system.upload-item")
public class UploadItemRequest implements AnsRequest<FileInfo> {

    @JsonProperty("path")
    public String path;

    /**
     * Jackson writes a byte[] as a base64 string in JSON.
     */
    @JsonProperty("content")
    public byte[] content;

    @Override
    public String toString() {
        // The content is left out, so large uploads do not flood the log.
        return "UploadItemRequest{" +
                "path='" + path + '\'' +
                '}';
    }
}
