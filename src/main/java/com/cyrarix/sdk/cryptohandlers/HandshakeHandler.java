/*
 * Answers a handshake request with the crypto manager's handshake bytes. A null or empty request
 * handshake gets an empty byte array back and never reaches the crypto manager. Otherwise the
 * client id bytes, request id and handshake go to CryptoManager.handshake.
 */
package com.cyrarix.sdk.cryptohandlers;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.encryption.CryptoManager;

public final class HandshakeHandler implements AnsRequestHandler<SsHandshakeRequest, SsHandshakeRequest.HandshakeResponse> {

    public final CryptoManager cryptoManager;

    public HandshakeHandler(CryptoManager cryptoManager) {
        this.cryptoManager = cryptoManager;
    }

    @Override
    public void handle(int requestId,
                       SsHandshakeRequest request,
                       AnsRequestResponder<SsHandshakeRequest.HandshakeResponse> responder) {

        final byte[] requestHandshake = request.handshake;
        final byte[] responseHandshake;
        // The length can't be negative, so this catches only null or zero-length input.
        if (requestHandshake == null || requestHandshake.length <= 0) {
            responseHandshake = new byte[0];
            responder.respond(new SsHandshakeRequest.HandshakeResponse(responseHandshake));
            CyrarixLogger.d("Handshake request is empty. Response OK");
        } else {
            // If the crypto manager throws, the router answers with the exception as an error.
            responseHandshake = cryptoManager.handshake(requestId, request.clientId.getBytes(), request.handshake);
            responder.respond(new SsHandshakeRequest.HandshakeResponse(responseHandshake));
        }
    }
}
