/*
 * Callback that processes one incoming protocol Envelope per call.
 */
package com.cyrarix.sdk.websocket;

import com.cyrarix.sdk.protocol.Envelope;

public interface MessageHandler {
    void handle(Envelope env);
}
