/*
 * Request message registered as "http.get-body", with a request uid and an HTTP type. Its typed
 * answer carries raw body bytes, serialized by Jackson.
 */
package com.cyrarix.sdk.http;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

@Request("http.get-body")
public class HttpGetBodyRequest implements AnsRequest<HttpGetBodyRequest.HttpGetBodyResponse> {

    public static final String TYPE_REQUEST = "request";
    public static final String TYPE_RESPONSE = "response";

    @JsonProperty("requestUid")
    public String requestUid;

    @JsonProperty("httpType")
    public String httpType;

    @RequestResponse
    public static class HttpGetBodyResponse {

        @JsonProperty("bytes")
        private final byte[] bytes;

        public HttpGetBodyResponse(byte[] bytes) {
            this.bytes = bytes;
        }
    }
}
