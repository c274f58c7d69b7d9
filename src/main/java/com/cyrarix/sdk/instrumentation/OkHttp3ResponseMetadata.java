/*
 * Mutable per-request record of captured headers, phase durations and connection details;
 * OkHttp3Instrument attaches one as a request tag and uses it only when isProcessed is set.
 */
package com.cyrarix.sdk.instrumentation;

import okhttp3.Handshake;
import okhttp3.Headers;

import java.net.InetAddress;
import java.util.List;

public class OkHttp3ResponseMetadata {
    public boolean isProcessed;
    public Headers requestHeaders;
    public Headers responseHeaders;
    public long requestHeadersDuration;
    public long requestBodyDuration;
    public long responseHeadersDuration;
    public long responseBodyDuration;
    public long connectionDuration;
    public long dnsDuration;
    public long handshakeDuration;
    public Handshake handshake;
    public List<InetAddress> remoteAddress;
}
