/*
 * Builds a RequestRouter for one message channel and registers the three crypto request handlers
 * on it, all sharing the factory's CryptoManager. Each call creates a new router with its own
 * handler map and thread pool; only the registry and the CryptoManager are shared between
 * channels.
 */
package com.cyrarix.sdk.routing;

import com.cyrarix.sdk.cryptohandlers.RemoveClientKeyHandler;
import com.cyrarix.sdk.cryptohandlers.HandshakeHandler;
import com.cyrarix.sdk.cryptohandlers.SaveClientKeyHandler;
import com.cyrarix.sdk.core.requestrouter.RequestRouter;
import com.cyrarix.sdk.core.requestrouter.RequestRouterFactory;
import com.cyrarix.sdk.cryptohandlers.DisconnectFrontendRequest;
import com.cyrarix.sdk.cryptohandlers.SdkcKeyRequest;
import com.cyrarix.sdk.cryptohandlers.SsHandshakeRequest;
import com.cyrarix.sdk.encryption.CryptoManager;
import com.cyrarix.sdk.protocol.RequestRegistry;
import com.cyrarix.sdk.websocket.MessageHandler;

public class RequestRouterFactoryImpl implements RequestRouterFactory {
    public final RequestRegistry registry;
    public final CryptoManager cryptoManager;

    public RequestRouterFactoryImpl(RequestRegistry registry, CryptoManager cryptoManager) {
        this.registry = registry;
        this.cryptoManager = cryptoManager;
    }

    @Override
    public RequestRouter createRequestRouter(MessageHandler channel) {
        RequestRouter router = new RequestRouterImpl(registry, channel);

        // Each request type can be subscribed only once per router; a second subscription of the
        // same type fails the checkState in RequestRouterImpl.subscribe.
        router.subscribe(DisconnectFrontendRequest.class, new RemoveClientKeyHandler(cryptoManager));
        router.subscribe(SsHandshakeRequest.class, new HandshakeHandler(cryptoManager));
        router.subscribe(SdkcKeyRequest.class, new SaveClientKeyHandler(cryptoManager));

        return router;
    }
}
