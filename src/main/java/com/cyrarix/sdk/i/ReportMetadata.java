package com.cyrarix.sdk.i;

import com.cyrarix.sdk.a.ConnectionState;

/**
 * All fields are final and set once in the constructor. maxBreadcrumbs is stored without range
 * checks.
 */
public class ReportMetadata {
    public final String token;
    public final String release;
    public final String environment;
    public final ConnectionState device;
    public final int maxBreadcrumbs;

    public ReportMetadata(String token, String release, String environment, ConnectionState device, int maxBreadcrumbs) {
        this.token = token;
        this.release = release;
        this.environment = environment;
        this.device = device;
        this.maxBreadcrumbs = maxBreadcrumbs;
    }
}
