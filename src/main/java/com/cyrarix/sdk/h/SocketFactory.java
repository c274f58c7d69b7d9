package com.cyrarix.sdk.h;

import G4.H_2;
import G4.i_2;
import G4.r_2;
import H4.c_2;
import com.cyrarix.sdk.y.NamedThreadFactory2;

import java.net.URI;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SocketFactory {

    public final i_2 config;

    public SocketFactory(i_2 config) {
        this.config = config;
    }

    /**
     * Every connection gets a new client builder and its own thread pool from createClient.
     */
    public RawSocket createConnection(URI uri, RawSocketListener listener) {
        return new OkHttpRawSocket(createClient(), uri, listener);
    }

    /**
     * The pool has zero core threads, no upper limit and a SynchronousQueue. Each task is handed
     * straight to a thread, and idle threads exit after 60 seconds.
     */
    public final r_2 createDispatcher() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new NamedThreadFactory2(c_2.x("OkHttp Dispatcher", false), 143));
        return new r_2(executor);
    }

    /**
     * Both timeouts are set with milliseconds as the unit.
     */
    public final H_2 createClient() {
        H_2 builder = new H_2();
        builder.c(createDispatcher());
        builder.a(config);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.b(unit);
        builder.H(unit);
        return builder;
    }
}
