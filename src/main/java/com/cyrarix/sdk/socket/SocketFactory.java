/*
 * Builds OkHttp-based raw sockets. Each createConnection call makes a new OkHttpClient.Builder
 * with its own dispatcher thread pool, the given certificate pinner and fixed timeouts, and passes
 * it with the URI and listener to OkHttpRawSocket.
 */
package com.cyrarix.sdk.socket;

import okhttp3.CertificatePinner;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;
import com.cyrarix.sdk.threading.TaggedThreadFactory;

import java.net.URI;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SocketFactory {

    private static final long CONNECT_TIMEOUT_MS = 10_000;

    public final CertificatePinner certificatePinner;

    public SocketFactory(CertificatePinner certificatePinner) {
        this.certificatePinner = certificatePinner;
    }

    public RawSocket createConnection(URI uri, RawSocketListener listener) {
        return new OkHttpRawSocket(createClient(), uri, listener);
    }

    public final Dispatcher createDispatcher() {
        // The pool starts with no threads and grows without a cap as calls arrive, because the
        // SynchronousQueue holds nothing; threads idle for 60 seconds are dropped. Threads come
        // from OkHttp's named factory wrapped in TaggedThreadFactory.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new TaggedThreadFactory(Util.threadFactory("OkHttp Dispatcher", false), 143));
        return new Dispatcher(executor);
    }

    /**
     * Both timeouts are set with milliseconds as the unit; the open socket has no read timeout.
     */
    public final OkHttpClient.Builder createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dispatcher(createDispatcher());
        builder.certificatePinner(certificatePinner);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.connectTimeout(CONNECT_TIMEOUT_MS, unit);
        builder.readTimeout(0, unit);
        return builder;
    }
}
