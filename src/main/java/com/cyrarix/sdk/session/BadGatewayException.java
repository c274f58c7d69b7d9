/*
 * Exception for server-side failures that always carries code UNKNOWN and a fixed 502 status,
 * whatever status was actually received.
 */
package com.cyrarix.sdk.session;

import com.cyrarix.sdk.session.ErrorResponse.ErrorCode;

import java.net.HttpURLConnection;

/**
 * Exception instance represents bad gateway response
 */
public class BadGatewayException extends SessionStartException {

    public BadGatewayException() {
        super(ErrorCode.UNKNOWN, HttpURLConnection.HTTP_BAD_GATEWAY);
    }
}
