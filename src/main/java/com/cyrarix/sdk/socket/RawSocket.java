/*
 * Minimal byte-level connection that SocketClient opens, writes packets to and closes.
 */
package com.cyrarix.sdk.socket;

public interface RawSocket {
    void open();

    void sendBytes(byte[] bytes);

    void close();

    boolean isOpen();
}
