package com.cyrarix.sdk.filesystem.response;

import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A reply that carries the bytes of a file, written in JSON as base64.
 */
@RequestResponse
public class FileContent {

    @JsonProperty("content")
    final public byte[] content;

    public FileContent(byte[] content) {
        this.content = content;
    }
}
