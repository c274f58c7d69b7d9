/*
 * Unchecked transport error built from a message alone, subclassing IllegalArgumentException.
 */
package com.cyrarix.sdk.websocket;

public class TransportException extends IllegalArgumentException {
    public TransportException(String s) {
        super(s);
    }
}
