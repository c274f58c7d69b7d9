/*
 * Stores a client's public key with the crypto manager under the request id and client id bytes,
 * then acknowledges.
 */
package com.cyrarix.sdk.cryptohandlers;

import com.cyrarix.sdk.core.requestrouter.RequestHandler;
import com.cyrarix.sdk.core.requestrouter.RequestResponder;
import com.cyrarix.sdk.encryption.CryptoManager;

public final class SaveClientKeyHandler implements RequestHandler<SdkcKeyRequest> {

    public final CryptoManager cryptoManager;

    public SaveClientKeyHandler(CryptoManager cryptoManager) {
        this.cryptoManager = cryptoManager;
    }

    @Override
    public void handle(int requestId, SdkcKeyRequest request, RequestResponder responder) {
        cryptoManager.saveClientSDKCPublicKey(requestId, request.clientId.getBytes(), request.sdkcKey);
        // The OK goes out only after the save returns; if the save throws, no acknowledgement is
        // sent.
        responder.ok();
    }
}
