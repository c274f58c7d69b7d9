package com.cyrarix.sdk.session;

/**
 * Exception which indicates that a session request or response could not be (de)serialized
 */
public class SessionException extends Exception {

    /**
     * The cause holds the underlying Jackson or serialization failure.
     */
    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
