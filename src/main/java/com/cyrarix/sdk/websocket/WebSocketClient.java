/*
 * Adapts the lower-level socket WebSocketClient, which shares this class's simple name and so is
 * written fully qualified, to a caller-supplied Listener. The constructor registers a
 * WebSocketListener on the transport that forwards open, error and message callbacks to the
 * current handler; connect, send and close pass straight through.
 */
package com.cyrarix.sdk.websocket;

import com.cyrarix.sdk.protocol.Packet;
import com.cyrarix.sdk.socket.WebSocketListener;

import java.net.URI;

public final class WebSocketClient {
    public final com.cyrarix.sdk.socket.WebSocketClient transport;

    /**
     * Must be set through setHandler before connect, since the forwarding listener calls it
     * without a null check.
     */
    public Listener handler;
    public final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen() {
            handler.onOpen();
        }

        @Override
        public void onError(Throwable error) {
            handler.onError(error);
        }

        @Override
        public void onMessage(Packet message) {
            handler.onMessage(message);
        }
    };

    public WebSocketClient(com.cyrarix.sdk.socket.WebSocketClient client) {
        transport = client;
        client.setListener(listener);
    }

    public void connect(URI url) {
        transport.connect(url);
    }

    public void setHandler(Listener handler) {
        this.handler = handler;
    }

    public void send(Packet packet) {
        transport.sendPacket(packet);
    }

    public void close() {
        transport.close();
    }

    public interface Listener {
        void onOpen();

        void onMessage(Packet packet);

        void onError(Throwable error);

        void onClosed();
    }
}
