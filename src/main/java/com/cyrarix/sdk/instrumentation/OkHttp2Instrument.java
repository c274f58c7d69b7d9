/*
 * Records OkHttp 2 traffic to one tracker through two entry points. newCall wraps each Call in
 * CallWrapper, and proceedChain serves interceptor chains. On each path an HttpRequest is built
 * and tracked before the request is sent, and the exchange is timed with System.nanoTime.
 * Afterwards either an HttpResponse built from the response, or a failed response carrying the
 * error message, is tracked under the request's uid. Request bodies are serialized whole into
 * memory. Response bodies are read from a clone of the source buffer and capped at MAX_BODY_SIZE,
 * so the caller can still read the full body afterwards.
 */
package com.cyrarix.sdk.instrumentation;

import okio.Buffer;
import okio.BufferedSource;

import com.cyrarix.sdk.maps.MultiValueFlattener;
import com.cyrarix.sdk.monitors.http.HttpMonitorObserver;
import com.cyrarix.sdk.monitors.http.HttpRequest;
import com.cyrarix.sdk.monitors.http.HttpResponse;
import com.cyrarix.sdk.monitors.http.model.HttpSizes;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.http.RequestLine;
import com.squareup.okhttp.internal.http.StatusLine;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttp2Instrument {

    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String CONTENT_LENGTH_HEADER = "Content-Length";
    /**
     * Requests and responses go to the same tracker, where a response is tied to its request by
     * the request uid.
     */
    private static final String TRACKER_ID = "okhttp2";

    /**
     * Cap, in bytes, on the response body captured per exchange; request bodies are not capped.
     */
    private static final int MAX_BODY_SIZE = 204800;

    /**
     * Carries only uid, duration and the throwable's message, with no code, headers or sizes; a
     * throwable without a message passes null as the error.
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
     * The body is written into a separate buffer here, apart from the write OkHttp performs when
     * it actually sends the request.
     */
    private static HttpRequest createRequest(Request request) throws IOException {
        RequestBody requestBody = request.body();

        Headers headers = getRequestHeaders(request);

        byte[] bodyBytes = null;
        long contentLength = 0;
        if (requestBody != null) {
            bodyBytes = getBodyBytes(requestBody);
            // contentLength() is -1 when the length is unknown; for example, a streamed body
            // writing 512 bytes then records 512.
            contentLength = requestBody.contentLength() != -1L ? requestBody.contentLength() : bodyBytes.length;
        }

        // Counts characters of the Headers text form, so a non-ASCII value counts one per char
        // rather than per byte.
        long headersLength = headers.toString().length();
        long requestLineLength = RequestLine.requestPath(request.httpUrl()).length() + 2;

        // The uid is generated here, and every later response record for this exchange refers back
        // to it.
        return new HttpRequest.Builder()
                .uid(HttpMonitorObserver.generateRequestUid())
                .url(request.url().toString())
                .method(request.method(), bodyBytes)
                .addHeaders(MultiValueFlattener.flatten(headers.toMultimap()))
                .sizes(new HttpSizes(requestLineLength, headersLength, contentLength))
                .build();
    }

    private static HttpResponse createResponse(
            Response response,
            HttpSizes requestSizes,
            String uid,
            long tookMs
    ) throws IOException {
        ResponseBody responseBody = response.body();

        Headers headers = getResponseHeaders(response);

        byte[] bodyBytes = null;
        long contentLength = 0;
        // With no body, the record keeps a null body and a content length of 0.
        if (responseBody != null) {
            BufferedSource source = responseBody.source();
            try {
                // Buffers up to MAX_BODY_SIZE bytes without consuming them. For a 1000-byte body
                // it returns at end of stream with 1000 buffered; for a 300000-byte body at least
                // 204800 are buffered.
                source.request(MAX_BODY_SIZE);
            } catch (IOException e) {
                // Closes the body before rethrowing, so the caller gets the exception with no open
                // body left behind.
                responseBody.close();
                throw e;
            }
            // Reads from a clone so the original buffer keeps its bytes for the application's own
            // read of the body.
            Buffer buffer = source.getBuffer().clone();
            // Takes the smaller of buffered size and cap: 1000 buffered gives 1000 bytes, 300000
            // buffered gives 204800.
            bodyBytes = buffer.readByteArray(Math.min(buffer.size(), MAX_BODY_SIZE));
            // With no declared length, the captured count is used, so a 300000-byte body without a
            // length header records 204800.
            contentLength = responseBody.contentLength() != -1L ? responseBody.contentLength() : bodyBytes.length;
        }
        long headersLength = headers.toString().length();
        long statusLineLength = StatusLine.get(response).toString().length() + 2;

        return new HttpResponse.Builder()
                .requestUid(uid)
                .code(response.code())
                .body(bodyBytes)
                .addHeaders(MultiValueFlattener.flatten(headers.toMultimap()))
                .tookMs(tookMs)
                .requestSizes(requestSizes)
                .responseSizes(new HttpSizes(statusLineLength, headersLength, contentLength))
                .build();
    }

    private static byte[] getBodyBytes(
            RequestBody requestBody
    ) throws IOException {
        Buffer sink = new Buffer();
        requestBody.writeTo(sink);
        return sink.readByteArray();
    }

    /**
     * Adds the body's media type and length as headers, since in OkHttp these come from the body
     * rather than the header list. A type of "application/json; charset=utf-8" becomes
     * "application/json". With no media type, neither header is added, and an unknown length is
     * written as -1.
     */
    private static Headers getRequestHeaders(
            Request request
    ) throws IOException {
        Headers headers = request.headers();

        RequestBody body = request.body();
        if (body != null) {
            MediaType mediaType = request.body().contentType();
            if (mediaType != null) {
                Headers.Builder headersBuilder = request.headers().newBuilder();
                headersBuilder
                        .add(CONTENT_TYPE_HEADER, mediaType.type() + "/" + mediaType.subtype())
                        .add(CONTENT_LENGTH_HEADER, String.valueOf(body.contentLength()));
                headers = headersBuilder.build();
            }
        }

        return headers;
    }

    /**
     * Only Content-Type is added from the body; Content-Length is left as the server's headers
     * give it.
     */
    private static Headers getResponseHeaders(
            Response response
    ) {
        Headers headers = response.headers();

        ResponseBody body = response.body();
        if (body != null) {
            MediaType mediaType = body.contentType();
            if (mediaType != null) {
                Headers.Builder headersBuilder = response.headers().newBuilder();
                headersBuilder.add(CONTENT_TYPE_HEADER, mediaType.type() + "/" + mediaType.subtype());
                headers = headersBuilder.build();
            }
        }

        return headers;
    }

    /**
     * Static form of OkHttpClient.newCall(Request), with the receiver client as the first
     * argument, as named in the annotation.
     */
    @SuppressWarnings("unused")
    @ReplaceMethodInsn(
            owner = "com/squareup/okhttp/OkHttpClient",
            name = "newCall",
            desc = "(Lcom/squareup/okhttp/Request;)Lcom/squareup/okhttp/Call;"
    )
    public static Call newCall(
            OkHttpClient client,
            Request okRequest
    ) {
        // The real call is created first, and the wrapper then forwards to it.
        Call call = client.newCall(okRequest);
        return new CallWrapper(client, okRequest, call);
    }

    /**
     * The request record is tracked before proceed, so it exists even when the chain later throws.
     */
    public static Response proceedChain(Interceptor.Chain unwrappedChain) throws IOException {
        HttpRequest httpRequest = createRequest(unwrappedChain.request());
        HttpMonitorObserver.getTracker(TRACKER_ID).track(httpRequest);

        long startTime = System.nanoTime();
        try {
            Response unwrappedResponse = unwrappedChain.proceed(unwrappedChain.request());

            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            HttpResponse httpResponse = createResponse(
                    unwrappedResponse, 
                    httpRequest.getSizes(), 
                    httpRequest.getUid(),
                    tookMs
            );
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);

            return unwrappedResponse;
        } catch (Throwable throwable) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - startTime));
            HttpResponse httpResponse = createFailedResponse(
                    httpRequest.getUid(), 
                    throwable, 
                    tookMs
            );
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);
            
            throw throwable;
        }
    }

    /**
     * Times and records an asynchronous exchange, then forwards the outcome to the application's
     * callback.
     */
    public static class CallbackWrapper implements Callback {

        private final HttpRequest httpRequest;
        private final Callback callback;
        /**
         * Set at construction, which happens in enqueue, so durations include time the call waits
         * in the dispatcher queue.
         */
        private final long startTime;

        /**
         * Private, so it is created only by CallWrapper.enqueue inside this class.
         */
        private CallbackWrapper(Callback callback, HttpRequest httpRequest) {
            this.callback = callback;
            this.httpRequest = httpRequest;
            this.startTime = System.nanoTime();
        }

        /**
         * Records the failure before forwarding, and also serves onResponse when the response
         * cannot be captured.
         */
        @Override
        public void onFailure(Request request, IOException throwable) {
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
            HttpResponse httpResponse = createFailedResponse(
                    httpRequest.getUid(),
                    throwable, 
                    tookMs
            );
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);

            callback.onFailure(request, throwable);
        }

        /**
         * If createResponse throws, the failure is recorded and passed to the wrapped callback's
         * onFailure.
         */
        @Override
        public void onResponse(Response response) throws IOException {
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
            HttpResponse httpResponse;
            try {
                httpResponse = createResponse(
                        response, 
                        httpRequest.getSizes(), 
                        httpRequest.getUid(), 
                        tookMs
                );
            } catch (IOException ex) {
                onFailure(response.request(), ex);
                // Returning here means the wrapped callback never receives onResponse for this
                // response.
                return;
            }
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);

            callback.onResponse(response);
        }
    }

    /**
     * Only enqueue, execute and cancel are forwarded to the wrapped call. Other Call methods act on
     * the superclass, which is built from the same client and request.
     */
    public static final class CallWrapper extends Call {

        /**
         * The call that performs the network work; enqueue, execute and cancel delegate to it.
         */
        private final Call call;
        /**
         * Kept so the request record can be built from the same request that the wrapped call
         * sends.
         */
        private final Request okRequest;

        public CallWrapper(OkHttpClient client, Request okRequest, Call call) {
            super(client, okRequest);

            this.call = call;
            this.okRequest = okRequest;
        }

        /**
         * The request is recorded before enqueueing. An IOException from serializing the body is
         * rethrown unchecked, because enqueue cannot declare it, and the call is then never
         * enqueued.
         */
        @Override
        public void enqueue(Callback callback) {
            try {
                HttpRequest httpRequest = createRequest(okRequest);
                HttpMonitorObserver.getTracker(TRACKER_ID).track(httpRequest);

                call.enqueue(new CallbackWrapper(callback, httpRequest));
            } catch(IOException ex) {
                ex.printStackTrace();
                throw new RuntimeException(ex);
            }
        }

        /**
         * Follows the same steps as proceedChain, but only an IOException is recorded as a
         * failure; an unchecked exception propagates with the request tracked and no response
         * record.
         */
        @Override
        public Response execute() throws IOException {
            HttpRequest httpRequest = createRequest(okRequest);
            HttpMonitorObserver.getTracker(TRACKER_ID).track(httpRequest);
            
            long startTime = System.nanoTime();
            try {
                Response unwrappedResponse = call.execute();

                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
                HttpResponse httpResponse = createResponse(
                        unwrappedResponse, 
                        httpRequest.getSizes(), 
                        httpRequest.getUid(),
                        tookMs
                );
                HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);
                
                return unwrappedResponse;
            } catch (IOException throwable) {
                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
                HttpResponse httpResponse = createFailedResponse(httpRequest.getUid(), throwable, tookMs);
                HttpMonitorObserver.getTracker(TRACKER_ID).track(httpResponse);
                
                throw throwable;
            }

        }

        /**
         * Cancels both the superclass and the wrapped call, so the state of either reflects the
         * cancellation.
         */
        @Override
        public void cancel() {
            super.cancel();
            call.cancel();
        }
    }

}
