/*
 * Records OkHttp 3 traffic to one tracker. Static enqueue and execute take the place of the Call
 * methods named in their annotations and route through FirebasePerfOkHttpClient, while
 * proceedChain serves interceptors. Unlike the OkHttp 2 path, the request record is built only
 * after the exchange ends, in sendSuccessRequest or sendFailedRequest, and is followed by a
 * response or failure record sharing its uid. Only proceedChain supplies an
 * OkHttp3ResponseMetadata, and only a processed one lends its headers and phase timings; otherwise
 * headers come from the request and response objects. Reporting errors are logged and swallowed,
 * so the application's call outcome is unchanged.
 */
package com.cyrarix.sdk.instrumentation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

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

public final class OkHttp3Instrument {

    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    /**
     * Added in lower case, unlike Content-Type, and the record keeps the name with the case given
     * here.
     */
    private static final String CONTENT_LENGTH = "content-length";
    private static final String TRACKER_ID = "okhttp3";

    /**
     * Carries only uid, duration and the throwable's message; no status code, headers or sizes are
     * set.
     */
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
     * The protocol feeds only the request line length, and the metadata, when present, only the
     * header source.
     */
    private static HttpRequest createRequest(
            Request okRequest,
            Protocol protocol,
            OkHttp3ResponseMetadata additionalData
    ) throws IOException {
        Headers headers;
        // Headers captured in the metadata take precedence; without them the request's own headers
        // plus body-derived ones are used.
        if (additionalData != null && additionalData.requestHeaders != null) {
            headers = additionalData.requestHeaders;
        } else {
            headers = getDefaultRequestHeaders(okRequest);
        }

        byte[] bodyBytes = null;
        long contentLength = 0;

        RequestBody okRequestBody = okRequest.body();
        if (okRequestBody != null) {
            bodyBytes = getRequestBodyBytes(okRequestBody);
            // An unknown length of -1 falls back to the serialized size, so a streamed body
            // writing 512 bytes records 512.
            contentLength = getContentLength(okRequestBody, bodyBytes.length);
        }

        long requestLineLength = getRequestLineLength(okRequest, protocol);
        // byteCount gives the HTTP/1.1 encoded size, unlike the character count of toString on the
        // OkHttp 2 path.
        long headersLength = headers.byteCount();

        String url = okRequest.url().toString();
        String method = okRequest.method();

        return new HttpRequest.Builder()
                .uid(HttpMonitorObserver.generateRequestUid())
                .url(url)
                .method(method, bodyBytes)
                .addHeaders(MultiValueFlattener.flatten(headers.toMultimap()))
                .sizes(new HttpSizes(requestLineLength, headersLength, contentLength))
                .build();
    }

    /**
     * An IOException while buffering the body propagates to sendSuccessRequest, which logs it, so
     * no response record is tracked.
     */
    private static HttpResponse createResponse(
            Response okResponse,
            String requestId,
            HttpSizes requestSizes,
            OkHttp3ResponseMetadata additionalData,
            long tookMs
    ) throws IOException {
        ResponseBody okResponseBody = okResponse.body();

        Headers headers;
        if (additionalData != null && additionalData.responseHeaders != null) {
            headers = additionalData.responseHeaders;
        } else {
            headers = getDefaultResponseHeaders(okResponse);
        }

        byte[] body = null;
        long contentLength = 0;
        if (okResponseBody != null) {
            BufferedSource source = okResponseBody.source();
            // Buffers the entire remaining body, however large, until the source is exhausted;
            // unlike the OkHttp 2 path there is no cap.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.getBuffer();
            // Reading from a clone leaves the original buffer intact for the application to
            // consume.
            Buffer cloneBuffer = buffer.clone();
            body = cloneBuffer.readByteArray();
            contentLength = getContentLength(okResponseBody, body.length);
        }

        long headersLength = headers.byteCount();
        long statusLineLength = getStatusLineLength(okResponse);
        // Timings exist only when the metadata survived the isProcessed check; otherwise the
        // record has none.
        HttpTimings responseTimings = additionalData != null ? createResponseTimings(additionalData) : null;
        return new HttpResponse.Builder()
                .requestUid(requestId)
                .code(okResponse.code())
                .body(body)
                .addHeaders(MultiValueFlattener.flatten(headers.toMultimap()))
                .requestSizes(requestSizes)
                .responseSizes(new HttpSizes(statusLineLength, headersLength, contentLength))
                .timings(responseTimings)
                .tookMs(tookMs)
                .build();
    }

    /**
     * Request and response phases are each sums of their header and body durations; for example,
     * request headers 3 and body 7 give 10.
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
     * -1 marks an unknown length; any other value, including 0, is taken as declared.
     */
    private static long getContentLength(
            RequestBody requestBody,
            long byteCount
    ) throws IOException {
        long contentLength =  requestBody.contentLength();
        return contentLength != -1 ? contentLength : byteCount;
    }

    private static long getContentLength(
            ResponseBody responseBody,
            long byteCount
    ) {
        long contentLength =  responseBody.contentLength();
        return contentLength != -1 ? contentLength : byteCount;
    }

    /**
     * A media type "text/plain; charset=utf-8" is added as "text/plain", followed by the body's
     * contentLength(), which may be -1.
     */
    private static Headers getDefaultRequestHeaders(
            Request okRequest
    ) throws IOException {
        Headers headers = okRequest.headers();

        RequestBody okRequestBody = okRequest.body();
        if (okRequestBody != null) {
            MediaType mediaType = okRequestBody.contentType();
            if (mediaType != null) {
                Headers.Builder headersBuilder = headers.newBuilder();
                headersBuilder.add(CONTENT_TYPE_HEADER, mediaType.type() + "/" + mediaType.subtype());
                headersBuilder.add(CONTENT_LENGTH, String.valueOf(okRequestBody.contentLength()));
                headers = headersBuilder.build();
            }
        }
        return headers;
    }

    /**
     * Only Content-Type is added from the body; Content-Length is left to the server's headers.
     */
    private static Headers getDefaultResponseHeaders(
            Response okResponse
    ) {
        Headers headers = okResponse.headers();

        ResponseBody okResponseBody = okResponse.body();
        if (okResponseBody != null) {
            MediaType mediaType = okResponseBody.contentType();
            if (mediaType != null) {
                Headers.Builder headersBuilder = headers.newBuilder();
                headersBuilder.add(CONTENT_TYPE_HEADER, mediaType.type() + "/" + mediaType.subtype());
                headers = headersBuilder.build();
            }
        }

        return headers;
    }

    private static byte[] getRequestBodyBytes(
            RequestBody okRequestBody
    ) throws IOException {
        Buffer buffer = new Buffer();
        okRequestBody.writeTo(buffer);
        return buffer.readByteArray();
    }

    private static long getRequestLineLength(
            Request request,
            Protocol protocol
    ) {
        String method = request.method();
        String path = requestPath(request.url());
        String httpVersion = protocol.toString();

        return HttpInstrumentUtils.getRequestLineLength(method, path, httpVersion);
    }

    /**
     * Only HTTP_1_0 maps to "HTTP/1.0"; every other protocol, HTTP/2 included, is measured as
     * "HTTP/1.1".
     */
    private static long getStatusLineLength(
            Response okResponse
    ) {
        String version = okResponse.protocol() == Protocol.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
        return HttpInstrumentUtils.getStatusLineLength(version, okResponse.code(), okResponse.message());
    }

    /**
     * Path "/a" with query "x=1" gives "/a?x=1"; a null query gives "/a".
     */
    private static String requestPath(
            HttpUrl url
    ) {
        String encodedPath = url.encodedPath();
        String encodedQuery = url.encodedQuery();
        if (encodedQuery != null) {
            return encodedPath + '?' + encodedQuery;
        } else {
            return encodedPath;
        }
    }

    /**
     * The callback is wrapped first, so this recorder sees the outcome before the application's
     * callback.
     */
    @SuppressWarnings("unused")
    @ReplaceMethodInsn(
            owner = "okhttp3/Call",
            name = "enqueue",
            desc = "(Lokhttp3/Callback;)V"
    )
    public static void enqueue(
            Call call,
            Callback callback
    ) {
        FirebasePerfOkHttpClient.enqueue(call, new CallbackWrapper(callback));
    }

    @SuppressWarnings("unused")
    @ReplaceMethodInsn(
            owner = "okhttp3/Call",
            name = "execute",
            desc = "()Lokhttp3/Response;"
    )
    public static Response execute(
            Call call
    ) throws IOException {
        // Passes null metadata, so headers come from the request and response objects and no
        // timings are recorded.
        long startTime = System.nanoTime();
        try {
            Response okResponse = FirebasePerfOkHttpClient.execute(call);

            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            sendSuccessRequest(okResponse.request(), okResponse, null, tookMs);

            return okResponse;
        } catch (Throwable throwable) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            sendFailedRequest(call.request(), throwable, null, tookMs);

            throw throwable;
        }
    }

    public static Response proceedChain(
            Interceptor.Chain unwrappedChain
    ) throws IOException {
        // A fresh metadata object per chain, so no two exchanges share timing or header data.
        OkHttp3ResponseMetadata additionalData = new OkHttp3ResponseMetadata();

        // OkHttp3EventListener finds the metadata by this tag and fills it.
        Request.Builder requestBuilder = unwrappedChain.request().newBuilder();
        requestBuilder.tag(additionalData);
        Request request = requestBuilder.build();

        long startTime = System.nanoTime();
        try {
            Response unwrappedResponse = unwrappedChain.proceed(request);

            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            // Records the request the response reports, which downstream stages may have replaced,
            // rather than the tagged one sent.
            sendSuccessRequest(unwrappedResponse.request(), unwrappedResponse, additionalData, tookMs);

            return unwrappedResponse;
        } catch (Throwable throwable) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            // The tagged request is recorded, because no response is available to report a
            // different one.
            sendFailedRequest(request, throwable, additionalData, tookMs);

            throw throwable;
        }
    }

    /**
     * No response is available, so HTTP/1.1 is assumed for the request line length.
     */
    private static void sendFailedRequest(
            Request request,
            Throwable throwable,
            OkHttp3ResponseMetadata additionalData,
            long tookMs
    ) {
        try {
            // Metadata not marked processed is dropped, so partly filled headers or timings never
            // reach the records.
            if (additionalData != null && !additionalData.isProcessed) {
                additionalData = null;
            }

            HttpRequest httpRequest = createRequest(request, Protocol.HTTP_1_1, additionalData);
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpRequest);

            HttpResponse httpResponse = createFailedResponse(httpRequest.getUid(), throwable, tookMs);
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);
        } catch (Exception e) {
            CyrarixLogger.d(e);
        }
    }

    private static void sendSuccessRequest(
            Request request,
            Response okResponse,
            OkHttp3ResponseMetadata additionalData,
            long tookMs
    ) {
        try {
            // Metadata not marked processed is dropped, so headers come from the objects and no
            // timings are set.
            if (additionalData != null && !additionalData.isProcessed) {
                additionalData = null;
            }
            HttpRequest httpRequest = createRequest(request, okResponse.protocol(), additionalData);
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
     * Times and records an asynchronous call, then forwards each outcome to the application's
     * callback.
     */
    public static class CallbackWrapper implements Callback {
        private final Callback callback;
        /**
         * Set when enqueue builds the wrapper, so durations include time spent queued.
         */
        private final long startTime;

        private CallbackWrapper(Callback callback) {
            this.callback = callback;
            this.startTime = System.nanoTime();
        }

        @Override
        public void onFailure(Call call, IOException throwable) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            sendFailedRequest(call.request(), throwable, null, tookMs);

            callback.onFailure(call, throwable);
        }

        @Override
        public void onResponse(Call call, Response okResponse) throws IOException {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            // Recording happens first and buffers the response body, which stays readable for the
            // wrapped callback afterwards.
            sendSuccessRequest(okResponse.request(), okResponse, null, tookMs);

            callback.onResponse(call, okResponse);
        }
    }

}
