package com.cyrarix.sdk.filesystem.request;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.files.FileInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Handled as "file-system.make-directory". The reply is the FileInfo of the item.
 */
@Request("file-system.make-directory")
public class MakeDirectoryRequest implements AnsRequest<FileInfo> {

    @JsonProperty("path")
    public String path;
}
