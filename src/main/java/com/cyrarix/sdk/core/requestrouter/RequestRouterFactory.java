/*
 * Builds a RequestRouter that sends through the given MessageHandler.
 */
package com.cyrarix.sdk.core.requestrouter;

import com.cyrarix.sdk.websocket.MessageHandler;

public interface RequestRouterFactory {
    RequestRouter createRequestRouter(MessageHandler messageHandler);
}
