/*
 * Records a nanoTime start stamp when each OkHttp phase begins and turns it into whole
 * milliseconds when the phase ends. DNS, connect and handshake happen before the Request is
 * visible, so their results wait in fields. At requestHeadersEnd the metadata object is taken from
 * the request tag and those values are copied into it. From then on each phase writes straight
 * into the metadata, and every write is skipped when the tag held no metadata.
 */
package com.cyrarix.sdk.instrumentation;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fills the OkHttp3ResponseMetadata that OkHttp3Instrument.proceedChain tags its request with:
 * the headers sent and received, the phase durations in milliseconds, the handshake and the
 * resolved addresses. A client that adds CyraRixOkHttp3Interceptor sets FACTORY as its
 * eventListenerFactory; one listener serves one call.
 */
public final class OkHttp3EventListener extends EventListener {

    /**
     * A new listener is made for each call, so the start stamps and durations of concurrent calls
     * never share fields.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return new OkHttp3EventListener();
        }
    };

    /**
     * Each one is set only by its matching start callback; since() reads it in the matching end
     * callback.
     */
    public long dnsStart, connectStart, secureConnectStart, requestHeadersStart, requestBodyStart,
            responseHeadersStart, responseBodyStart;
    /**
     * They stay 0 when their phase never fires before the headers are sent, and those zeros are
     * what gets copied into the metadata.
     */
    public long dnsDuration, connectionDuration, handshakeDuration;
    public List<InetAddress> remoteAddress;
    public Handshake handshake;
    public OkHttp3ResponseMetadata metadata;

    /**
     * Subtracting nanoTime stamps and converting truncates toward zero: a phase of 1,900,000 ns
     * reports 1 ms.
     */
    static long since(long start) {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    }

    @Override public void dnsStart(Call call, String domainName) {
        dnsStart = System.nanoTime();
    }

    @Override public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
        dnsDuration = since(dnsStart);
        // Keeps every resolved address for the domain, not only the one the connection finally
        // uses.
        remoteAddress = addresses;
    }

    @Override public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
        connectStart = System.nanoTime();
    }

    @Override public void secureConnectStart(Call call) {
        secureConnectStart = System.nanoTime();
    }

    @Override public void secureConnectEnd(Call call, Handshake handshake) {
        handshakeDuration = since(secureConnectStart);
        this.handshake = handshake;
    }

    @Override public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
        connectionDuration = since(connectStart);
    }

    @Override public void requestHeadersStart(Call call) {
        requestHeadersStart = System.nanoTime();
    }

    @Override public void requestHeadersEnd(Call call, Request request) {
        // proceedChain sets the metadata with tag(Object), which keys it under Object.class.
        Object tag = request.tag();
        // requestHeadersEnd is the first callback that receives the Request, so this is where the
        // listener binds to its metadata. A null here makes all later callbacks skip their writes.
        metadata = tag instanceof OkHttp3ResponseMetadata ? (OkHttp3ResponseMetadata) tag : null;
        if (metadata != null) {
            metadata.requestHeaders = request.headers();
            // The phases that ran before this point are copied once, here; a dnsEnd or connectEnd
            // arriving later would update only the fields, not the metadata.
            metadata.requestHeadersDuration = since(requestHeadersStart);
            metadata.dnsDuration = dnsDuration;
            metadata.connectionDuration = connectionDuration;
            metadata.handshakeDuration = handshakeDuration;
            metadata.handshake = handshake;
            metadata.remoteAddress = remoteAddress;
        }
    }

    @Override public void requestBodyStart(Call call) {
        requestBodyStart = System.nanoTime();
    }

    @Override public void requestBodyEnd(Call call, long byteCount) {
        // Needs both requestBodyStart and a bound metadata; a request without a body leaves the
        // metadata's value untouched.
        if (metadata != null) metadata.requestBodyDuration = since(requestBodyStart);
    }

    @Override public void responseHeadersStart(Call call) {
        responseHeadersStart = System.nanoTime();
    }

    @Override public void responseHeadersEnd(Call call, Response response) {
        if (metadata != null) {
            metadata.responseHeaders = response.headers();
            metadata.responseHeadersDuration = since(responseHeadersStart);
            // Marks that response headers arrived; the body duration may still follow.
            metadata.isProcessed = true;
        }
    }

    @Override public void responseBodyStart(Call call) {
        responseBodyStart = System.nanoTime();
    }

    @Override public void responseBodyEnd(Call call, long byteCount) {
        if (metadata != null) metadata.responseBodyDuration = since(responseBodyStart);
    }
}
