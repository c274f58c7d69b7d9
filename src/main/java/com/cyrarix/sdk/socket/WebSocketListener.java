package com.cyrarix.sdk.socket;

import com.cyrarix.sdk.protocol.Packet;

/**
 * Web socket listener interface
 */
public interface WebSocketListener {

    /**
     * Called when socket connected to web server and ready to read and send packets
     */
    void onOpen();

    /**
     * Called when webSocket received new packet from server
     */
    void onMessage(Packet packet);

    /**
     * Called when webSocket failed.
     */
    void onError(Throwable t);
}
