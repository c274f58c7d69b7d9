/*
 * Handshake message tagged encryption.ss-handshake that carries handshake bytes and a client id.
 * Its declared answer type is the nested HandshakeResponse, which returns handshake bytes under
 * the same JSON key.
 */
package com.cyrarix.sdk.cryptohandlers;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

@Request("encryption.ss-handshake")
public final class SsHandshakeRequest implements AnsRequest<SsHandshakeRequest.HandshakeResponse> {

    @JsonProperty("handshake")
    public byte[] handshake;
    @JsonProperty("clientId")
    public String clientId;

    @RequestResponse
    public static class HandshakeResponse {
        @JsonProperty("handshake")
        public final byte[] handshake;
        public HandshakeResponse(byte[] handshake) {
            this.handshake = handshake;
        }
    }
}
