package com.cyrarix.sdk.socket;

import com.cyrarix.sdk.protocol.Packet;

import java.net.URI;

/**
 * Web socket client interface
 */
public interface WebSocketClient {

    /**
     * Connect to the uri
     */
    void connect(URI uri);

    /**
     * Close web socket
     */
    void close();

    /**
     * Send packet to the server
     */
    void sendPacket(Packet packet);

    /**
     * Set listener for received messages.
     */
    void setListener(WebSocketListener listener);
}
