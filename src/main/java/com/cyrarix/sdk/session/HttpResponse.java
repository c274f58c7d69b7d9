package com.cyrarix.sdk.session;

/**
 * Http response abstraction that supports only status code and response body
 */
public class HttpResponse {

    /**
     * Stored as received; SessionStarterImpl treats only exactly 200 as success.
     */
    public final int statusCode;
    /**
     * The body is kept as a raw string for the caller to parse.
     */
    public final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * @return response status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return response body
     */
    public String getBody() {
        return body;
    }
}
