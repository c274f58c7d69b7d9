package com.cyrarix.sdk.report;

import com.cyrarix.sdk.connection.ConnectionState;

/**
 * All fields are final and set once in the constructor: the SDK release, its API host and key, the
 * connection status and the session id (0 without a session).
 */
public class ReportMetadata {
    public final String release;
    public final String apiHost;
    public final String apiKey;
    public final ConnectionState status;
    public final int sessionId;

    public ReportMetadata(String release, String apiHost, String apiKey, ConnectionState status, int sessionId) {
        this.release = release;
        this.apiHost = apiHost;
        this.apiKey = apiKey;
        this.status = status;
        this.sessionId = sessionId;
    }
}
