package com.cyrarix.sdk.instrumentation;

import G4.A_2;
import G4.B_2;
import G4.D_2;
import G4.E_2;
import G4.G_2;
import G4.J_2;
import G4.K_2;
import G4.L_2;
import G4.N_2;
import G4.P_2;
import G4.T_2;
import G4.d_2;
import G4.e_2;

import L4.j_2;

import M4.g_2;

import U4.BufferedSource;

import com.cyrarix.sdk.maps.MultiValueFlattener;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.monitors.http.HttpMonitorObserver;
import com.cyrarix.sdk.monitors.http.HttpRequest;
import com.cyrarix.sdk.monitors.http.HttpResponse;
import com.cyrarix.sdk.monitors.http.model.HttpSizes;
import com.cyrarix.sdk.monitors.http.model.HttpTimings;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Records OkHttp 3 traffic under the "okhttp3" tracker. It covers replaced Call.enqueue and
 * Call.execute call sites and the interceptor. Errors while recording are logged and never reach
 * the caller.
 */
public final class OkHttp3Instrument {

    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    /**
     * Lower-case, unlike the Content-Type constant. HTTP header names are case-insensitive.
     */
    private static final String CONTENT_LENGTH = "content-length";
    private static final String TRACKER_ID = "okhttp3";

    private static HttpResponse createFailedResponse(
            String uid,
            Throwable throwable,
            long tookMs
    ) {
        return new HttpResponse.Builder()
                .requestUid(uid)
                .tookMs(tookMs)
                .error(throwable.getMessage())
                .build();
    }

    /**
     * Headers stored in additionalData are used when present. Otherwise they are rebuilt from the
     * request and its body.
     */
    private static HttpRequest createRequest(
            L_2 okRequest,
            J_2 protocol,
            OkHttp3ResponseMetadata additionalData
    ) {
        B_2 headers;
        if (additionalData != null && additionalData.requestHeaders != null) {
            headers = additionalData.requestHeaders;
        } else {
            headers = getDefaultRequestHeaders(okRequest);
        }

        byte[] bodyBytes = null;
        long contentLength = 0;

        N_2 okRequestBody = okRequest.a();
        if (okRequestBody != null) {
            bodyBytes = getRequestBodyBytes(okRequestBody);
            contentLength = getContentLength(okRequestBody, bodyBytes.length);
        }

        long requestLineLength = getRequestLineLength(okRequest, protocol);
        long headersLength = headers.d();

        String url = okRequest.i().toString();
        String method = okRequest.g();

        return new HttpRequest.Builder()
                .uid(HttpMonitorObserver.generateRequestUid())
                .url(url)
                .method(method, bodyBytes)
                .addHeaders(MultiValueFlattener.flatten(headers.k()))
                .sizes(new HttpSizes(requestLineLength, headersLength, contentLength))
                .build();
    }

    private static HttpResponse createResponse(
            P_2 okResponse,
            String requestId,
            HttpSizes requestSizes,
            OkHttp3ResponseMetadata additionalData,
            long tookMs
    ) {
        T_2 okResponseBody = okResponse.a();

        B_2 headers;
        if (additionalData != null && additionalData.responseHeaders != null) {
            headers = additionalData.responseHeaders;
        } else {
            headers = getDefaultResponseHeaders(okResponse);
        }

        byte[] body = null;
        long contentLength = 0;
        if (okResponseBody != null) {
            BufferedSource source = okResponseBody.c();
            source.o(Long.MAX_VALUE);
            U4.j_2 buffer = source.i();
            U4.j_2 cloneBuffer = buffer.clone();
            body = cloneBuffer.I();
            contentLength = getContentLength(okResponseBody, body.length);
        }

        long headersLength = headers.d();
        long statusLineLength = getStatusLineLength(okResponse);
        // Timings exist only when metadata was passed in, which only proceedChain does. The
        // enqueue and execute paths pass null.
        HttpTimings responseTimings = additionalData != null ? createResponseTimings(additionalData) : null;
        return new HttpResponse.Builder()
                .requestUid(requestId)
                .code(okResponse.g())
                .body(body)
                .addHeaders(MultiValueFlattener.flatten(headers.k()))
                .requestSizes(requestSizes)
                .responseSizes(new HttpSizes(statusLineLength, headersLength, contentLength))
                .timings(responseTimings)
                .tookMs(tookMs)
                .build();
    }

    /**
     * Argument order must follow the HttpTimings constructor. The request and response phases each
     * sum two durations, e.g. 3 + 10 gives 13.
     */
    private static HttpTimings createResponseTimings(
            OkHttp3ResponseMetadata additionalData
    ) {
        return new HttpTimings(
                additionalData.connectionDuration,
                additionalData.dnsDuration,
                additionalData.handshakeDuration,
                additionalData.requestHeadersDuration + additionalData.requestBodyDuration,
                additionalData.responseHeadersDuration + additionalData.responseBodyDuration
        );
    }

    /**
     * A content length of -1 means unknown and is replaced by the buffered byte count, e.g. -1
     * with 512 bytes gives 512.
     */
    private static long getContentLength(
            N_2 requestBody,
            long byteCount
    ) {
        long contentLength =  requestBody.a();
        return contentLength != -1 ? contentLength : byteCount;
    }

    private static long getContentLength(
            T_2 responseBody,
            long byteCount
    ) {
        long contentLength =  responseBody.a();
        return contentLength != -1 ? contentLength : byteCount;
    }

    /**
     * Used only when no captured request headers exist. A body without a media type adds no
     * headers.
     */
    private static B_2 getDefaultRequestHeaders(
            L_2 okRequest
    ) {
        B_2 headers = okRequest.e();

        N_2 okRequestBody = okRequest.a();
        if (okRequestBody != null) {
            G_2 mediaType = okRequestBody.b();
            if (mediaType != null) {
                A_2 headersBuilder = headers.i();
                headersBuilder.a(CONTENT_TYPE_HEADER, mediaType.e() + "/" + mediaType.d());
                headersBuilder.a(CONTENT_LENGTH, String.valueOf(okRequestBody.a()));
                headers = headersBuilder.c();
            }
        }
        return headers;
    }

    /**
     * For responses only the content type is added, not a length.
     */
    private static B_2 getDefaultResponseHeaders(
            P_2 okResponse
    ) {
        B_2 headers = okResponse.u();

        T_2 okResponseBody = okResponse.a();
        if (okResponseBody != null) {
            G_2 mediaType = okResponseBody.b();
            if (mediaType != null) {
                A_2 headersBuilder = headers.i();
                headersBuilder.a(CONTENT_TYPE_HEADER, mediaType.e() + "/" + mediaType.d());
                headers = headersBuilder.c();
            }
        }

        return headers;
    }

    private static byte[] getRequestBodyBytes(
            N_2 okRequestBody
    ) {
        U4.j_2 buffer = new U4.j_2();
        okRequestBody.d(buffer);
        return buffer.I();
    }

    private static long getRequestLineLength(
            L_2 request,
            J_2 protocol
    ) {
        String method = request.g();
        String path = requestPath(request.i());
        String httpVersion = protocol.toString();

        return HttpInstrumentUtils.getRequestLineLength(method, path, httpVersion);
    }

    private static long getStatusLineLength(
            P_2 okResponse
    ) {
        // Any protocol value other than HTTP_1_0 is measured as "HTTP/1.1".
        String version = okResponse.M() == J_2.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
        return HttpInstrumentUtils.getStatusLineLength(version, okResponse.g(), okResponse.A());
    }

    /**
     * Gives the path, then "?" and the query when there is one. For example, "/items" and "id=7"
     * give "/items?id=7". A null query leaves just the path.
     */
    private static String requestPath(
            D_2 url
    ) {
        String encodedPath = url.c();
        String encodedQuery = url.e();
        if (encodedQuery != null) {
            return encodedPath + '?' + encodedQuery;
        } else {
            return encodedPath;
        }
    }

    /**
     * Per the annotation, Call.enqueue call sites land here. The call is routed through
     * FirebasePerfOkHttpClient with a wrapping callback.
     */
    @SuppressWarnings("unused")
    @ReplaceMethodInsn(
            owner = "okhttp3/Call",
            name = "enqueue",
            desc = "(Lokhttp3/Callback;)V"
    )
    public static void enqueue(
            d_2 call,
            e_2 callback
    ) {
        FirebasePerfOkHttpClient.enqueue(call, new CallbackWrapper(callback));
    }

    /**
     * Per the annotation, Call.execute call sites land here. No metadata exists on this path, so
     * headers come from the request and response, and no timings are sent.
     */
    @SuppressWarnings("unused")
    @ReplaceMethodInsn(
            owner = "okhttp3/Call",
            name = "execute",
            desc = "()Lokhttp3/Response;"
    )
    public static P_2 execute(
            d_2 call
    ) throws IOException {
        long startTime = System.nanoTime();
        try {
            P_2 okResponse = FirebasePerfOkHttpClient.execute(call);

            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            sendSuccessRequest(okResponse.O(), okResponse, null, tookMs);

            return okResponse;
        } catch (Throwable throwable) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            // There is no response on failure, so the request to record is obtained from the call
            // itself.
            sendFailedRequest(((j_2)call).x(), throwable, null, tookMs);

            // Rethrowing Throwable compiles because the try block throws only IOException or
            // unchecked types.
            throw throwable;
        }
    }

    /**
     * The chain's request is rebuilt with additionalData passed to its builder. The same object is
     * read after the call returns and is used only if isProcessed is set.
     */
    public static P_2 proceedChain(
            E_2 unwrappedChain
    ) throws IOException {
        OkHttp3ResponseMetadata additionalData = new OkHttp3ResponseMetadata();

        // The cast requires the chain to be a g_2. Any other chain type throws ClassCastException
        // before the request is sent.
        g_2 interceptorChain = (g_2) unwrappedChain;
        K_2 requestBuilder = new K_2(interceptorChain.k());
        requestBuilder.f(additionalData);
        L_2 request = requestBuilder.a();

        long startTime = System.nanoTime();
        try {
            P_2 unwrappedResponse = interceptorChain.i(request);

            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            sendSuccessRequest(unwrappedResponse.O(), unwrappedResponse, additionalData, tookMs);

            return unwrappedResponse;
        } catch (Throwable throwable) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            sendFailedRequest(request, throwable, additionalData, tookMs);

            throw throwable;
        }
    }

    /**
     * Errors while recording are logged and swallowed, so the original throwable still reaches the
     * caller.
     */
    private static void sendFailedRequest(
            L_2 request,
            Throwable throwable,
            OkHttp3ResponseMetadata additionalData,
            long tookMs
    ) {
        try {
            // Unprocessed metadata is dropped, so its unset fields never replace headers or yield
            // zero timings.
            if (additionalData != null && !additionalData.isProcessed) {
                additionalData = null;
            }

            // A failed call has no response protocol, so the request line is measured as HTTP/1.1.
            HttpRequest httpRequest = createRequest(request, J_2.HTTP_1_1, additionalData);
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpRequest);

            HttpResponse httpResponse = createFailedResponse(httpRequest.getUid(), throwable, tookMs);
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);
        } catch (Exception e) {
            CyrarixLogger.d(e);
        }
    }

    /**
     * Request and response are both tracked after the exchange ends. OkHttp2Instrument, by
     * contrast, tracks the request before sending.
     */
    private static void sendSuccessRequest(
            L_2 request,
            P_2 okResponse,
            OkHttp3ResponseMetadata additionalData,
            long tookMs
    ) {
        try {
            if (additionalData != null && !additionalData.isProcessed) {
                additionalData = null;
            }
            HttpRequest httpRequest = createRequest(request, okResponse.M(), additionalData);
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpRequest);

            HttpResponse httpResponse = createResponse(
                    okResponse,
                    httpRequest.getUid(),
                    httpRequest.getSizes(),
                    additionalData,
                    tookMs
            );
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);
        } catch (Exception e) {
            CyrarixLogger.d(e);
        }
    }

    /**
     * startTime is taken at construction, when enqueue is called, so tookMs includes queue time.
     * Exceptions while recording are caught inside the send methods, so they do not stop the
     * wrapped callback.
     */
    public static class CallbackWrapper implements e_2 {
        private final e_2 callback;
        private final long startTime;

        private CallbackWrapper(e_2 callback) {
            this.callback = callback;
            this.startTime = System.nanoTime();
        }

        @Override
        public void onFailure(d_2 call, IOException throwable) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            j_2 _call = (j_2) call;
            sendFailedRequest(_call.x(), throwable, null, tookMs);

            callback.onFailure(_call, throwable);
        }

        @Override
        public void onResponse(d_2 call, P_2 okResponse) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            sendSuccessRequest(okResponse.O(), okResponse, null, tookMs);

            callback.onResponse(call, okResponse);
        }
    }

}
