/*
 * On a frontend disconnect request, drops the client key stored under the request id; it sends
 * nothing through the responder.
 */
package com.cyrarix.sdk.cryptohandlers;

import com.cyrarix.sdk.core.requestrouter.RequestHandler;
import com.cyrarix.sdk.core.requestrouter.RequestResponder;
import com.cyrarix.sdk.encryption.CryptoManager;

public final class RemoveClientKeyHandler implements RequestHandler<DisconnectFrontendRequest> {

    public final CryptoManager cryptoManager;

    public RemoveClientKeyHandler(CryptoManager cryptoManager) {
        this.cryptoManager = cryptoManager;
    }

    @Override
    public void handle(int requestId, DisconnectFrontendRequest request, RequestResponder responder) {
        cryptoManager.removeClientPublicKey(requestId);
    }
}
