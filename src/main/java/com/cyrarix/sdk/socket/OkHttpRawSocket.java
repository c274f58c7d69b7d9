/*
 * Wraps an OkHttp websocket and passes open, binary messages and failure on to a
 * RawSocketListener. OkHttp's default listener ignores text messages, so they never arrive. The
 * open flag backs isOpen. The closed flag silences callbacks after close() and after the first
 * reported failure. open() must run before sendBytes, because it sets webSocket.
 */
package com.cyrarix.sdk.socket;

import java.io.IOException;
import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket of OkHttp. A close from the server counts as a failure, so the session reconnects;
 * callbacks after close() are dropped, so an old socket can't disturb the next one.
 */
public final class OkHttpRawSocket implements RawSocket {

    public final OkHttpClient.Builder clientBuilder;
    public final URI uri;
    public final RawSocketListener listener;

    public volatile WebSocket webSocket;
    public volatile boolean open;
    public volatile boolean closed;

    public OkHttpRawSocket(OkHttpClient.Builder clientBuilder, URI uri, RawSocketListener listener) {
        this.clientBuilder = clientBuilder;
        this.uri = uri;
        this.listener = listener;
    }

    @Override
    public void open() {
        Request request = new Request.Builder().url(uri.toString()).build();
        // Each open() builds a new client from the stored builder.
        webSocket = clientBuilder.build().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (closed) return;
                open = true;
                listener.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (closed) return;
                listener.onBinaryMessage(bytes.asByteBuffer());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with the normal code 1000, then reports it as a
                // failure.
                webSocket.close(1000, null);
                fail(new IOException("Socket closed by server: " + code + " " + reason));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                fail(t);
            }
        });
    }

    /**
     * Clears open even when already closed. Once closed is set, later failures are not passed to
     * the listener.
     */
    void fail(Throwable throwable) {
        open = false;
        if (closed) return;
        closed = true;
        listener.onFailure(throwable);
    }

    @Override
    public void sendBytes(byte[] bytes) {
        webSocket.send(ByteString.of(bytes));
    }

    @Override
    public void close() {
        // closed is set before the socket closes, so the callbacks this close triggers are dropped
        // and the listener hears nothing.
        closed = true;
        open = false;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }
}
