package com.cyrarix.sdk.session;

import com.cyrarix.sdk.session.ErrorResponse.ErrorCode;

/**
 * Type of exception that will be thrown if error was received on {@link HttpClient} response
 */
public class SessionStartException extends Exception {

    /**
     * The error kind, which is UNKNOWN when the error body could not be parsed.
     */
    public final ErrorCode errorType;
    public final int statusCode;

    /**
     * Use this constructor when there is no underlying cause.
     */
    public SessionStartException(ErrorCode errorType, int statusCode) {
        this(errorType, statusCode, null);
    }

    /**
     * The message comes from the cause via super(cause), and is null when the cause is null.
     */
    public SessionStartException(ErrorCode errorType, int statusCode, Throwable cause) {
        super(cause);
        this.errorType = errorType;
        this.statusCode = statusCode;
    }
}
