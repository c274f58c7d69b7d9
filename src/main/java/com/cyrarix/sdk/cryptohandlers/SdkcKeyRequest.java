/*
 * Mutable message tagged encryption.sdkc-key, carrying a byte-array key under the JSON key sdkckey
 * and a client id.
 */
package com.cyrarix.sdk.cryptohandlers;

import com.cyrarix.sdk.core.message.Request;
import com.fasterxml.jackson.annotation.JsonProperty;

@Request("encryption.sdkc-key")
public final class SdkcKeyRequest {

    @JsonProperty("sdkckey")
    public byte[] sdkcKey;
    @JsonProperty("clientId")
    public String clientId;
}
