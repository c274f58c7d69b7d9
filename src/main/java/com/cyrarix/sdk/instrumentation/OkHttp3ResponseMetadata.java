package com.cyrarix.sdk.instrumentation;

import G4.B_2;
import G4.z_2;

import java.net.InetAddress;
import java.util.List;

/**
 * These values are used only when isProcessed is true; otherwise the instrument falls back to
 * defaults. Header and body durations are summed in pairs into the request and response timings.
 */
public class OkHttp3ResponseMetadata {
    public boolean isProcessed;
    public B_2 requestHeaders;
    public B_2 responseHeaders;
    public long requestHeadersDuration;
    public long requestBodyDuration;
    public long responseHeadersDuration;
    public long responseBodyDuration;
    public long connectionDuration;
    public long dnsDuration;
    public long handshakeDuration;
    public z_2 handshake;
    public List<InetAddress> remoteAddress;
}
