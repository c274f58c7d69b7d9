package com.cyrarix.sdk.protocol;

/**
 * A message that could not be encoded or decoded.
 */
public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }

    public MessageException(Throwable cause) {
        super(cause);
    }
}
