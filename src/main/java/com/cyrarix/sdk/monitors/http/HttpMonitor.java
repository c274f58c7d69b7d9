/*
 * Turns HTTP request and response callbacks into monitor events, keeping large bodies in the cache
 * instead of in the events. Trackers report through the shared HttpMonitorObserver broadcaster to
 * the observer below, which passes each call to handleRequest or handleResponse. There the object
 * goes through httpFilter and then sanitizer, and is either dropped or sent as an event. A body
 * that bodyFilter accepts is stored under a keyFor key, and an HttpGetBodyRequest later reads it
 * back under the same key.
 */
package com.cyrarix.sdk.monitors.http;

import android.content.Context;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.cache.CacheException;
import com.cyrarix.sdk.cache.CacheStorage;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.core.requestrouter.RequestRouter;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.dispatch.EventDispatcher;
import com.cyrarix.sdk.events.HttpRequestEvent;
import com.cyrarix.sdk.events.HttpResponseEvent;
import com.cyrarix.sdk.http.HttpGetBodyRequest;
import com.cyrarix.sdk.monitors.http.filter.Default;
import com.cyrarix.sdk.monitors.http.filter.HTTPFilter;
import com.cyrarix.sdk.sampling.MonitorRegistry;
import com.cyrarix.sdk.filter.BinaryBodyFilter;
import com.cyrarix.sdk.tracking.HttpEventListener;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP monitor. Tracks http activity and sends it as events.
 */
public final class HttpMonitor extends Monitor {

    /**
     * Runs after httpFilter and empties the bodies of image, video, audio and model responses.
     * Large bodies are cached through bodyFilter instead.
     */
    public final BinaryBodyFilter sanitizer = new BinaryBodyFilter();
    public final HTTPFilter httpFilter;
    /**
     * Uids of requests dropped by the filters; each is consumed by the matching response.
     * Concurrent set, so adds from handleRequest and removes from handleResponse need no extra
     * locking.
     */
    public final Set<String> ignoredUids = new ConcurrentSkipListSet<>();
    /**
     * True while observer is registered with HttpMonitorObserver; start and stop also lock on this
     * object around their registration changes.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Every Throwable from handling is logged and swallowed, so the broadcaster loop keeps going
     * to the listeners after this one and the reporting tracker never sees the failure.
     */
    public HttpEventListener observer = new HttpEventListener() {
        @Override
        public void onRequest(String tag, HttpRequest request) {
            try {
                handleRequest(tag, request);
            } catch (Throwable e) {
                CyrarixLogger.e(e);
            }
        }

        @Override
        public void onResponse(String tag, HttpResponse response) {
            try {
                handleResponse(tag, response);
            } catch (Throwable e) {
                CyrarixLogger.e(e);
            }
        }
    };

    /**
     * Set in initialize from HttpMonitorConfig, where it accepts bodies of at least 200 KiB (640
     * KiB in debug mode); accepted bodies are cached rather than sent.
     */
    public BodyFilter bodyFilter;

    /**
     * Implement this if you want to control whether bodies are stored in cache
     */
    public interface BodyFilter {
        boolean accepts(byte[] body);
    }

    public HttpMonitor() {
        this(new Default());
    }

    public HttpMonitor(HTTPFilter httpFilter) {
        this.httpFilter = httpFilter;
    }

    /**
     * Example: uid "abc" gives "request_abc" or "response_abc", so a request and its response
     * never share a cache key.
     */
    public static String keyFor(String tag, boolean request) {
        return request ? "request_" + tag : "response_" + tag;
    }

    public static String requestKey(HttpRequest httpRequest) {
        return keyFor(httpRequest.getUid(), true);
    }

    public static String responseKey(HttpResponse httpResponse) {
        return keyFor(httpResponse.getRequestUid(), false);
    }

    @Override
    public void initialize(Context context,
                           RequestRouter requestRouter,
                           EventDispatcher eventDispatcher,
                           MonitorRegistry monitorRegistry,
                           CacheStorage cache) {
        // Assigned before startObserving registers the observer, because handleRequest and
        // handleResponse call bodyFilter.accepts on any non-null body.
        bodyFilter = HttpMonitorConfig.createBodyFilter();
        super.initialize(context, requestRouter, eventDispatcher, monitorRegistry, cache);
        // Registering here sets started, so a later start does not add the observer a second time.
        startObserving();
    }

    @Override
    public String getId() {
        return "http";
    }

    @Override
    public void setup() {
        on(HttpGetBodyRequest.class, new AnsRequestHandler<HttpGetBodyRequest, HttpGetBodyRequest.HttpGetBodyResponse>() {

            public void respondWithBody(int requestId, HttpGetBodyRequest msg, final AnsRequestResponder callback) {
                // Rebuilds the key the same way the handlers did when caching; any httpType other
                // than TYPE_REQUEST is looked up as a response.
                final String key = keyFor(msg.requestUid, HttpGetBodyRequest.TYPE_REQUEST.equals(msg.httpType));
                // The reply is sent from the cache callback once the read finishes; a read failure
                // goes back to the caller as an error.
                getCache().get(key, new CacheStorage.CacheCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] data) {
                        callback.respond(new HttpGetBodyRequest.HttpGetBodyResponse(data));
                    }

                    @Override
                    public void onFailure(CacheException e) {
                        callback.error(e);
                    }
                });
            }

            @Override
            public void handle(int requestId, HttpGetBodyRequest msg, AnsRequestResponder callback) {
                respondWithBody(requestId, msg, callback);
            }
        });
    }

    @Override
    public void start() {
        super.start();
        // Start only registers when started shows no registration, under the same lock stop holds
        // while removing.
        synchronized (started) {
            if (!started.get()) {
                startObserving();
            }
        }
    }

    @Override
    public void stop() {
        synchronized (started) {
            stopObserving();
        }
        // Runs after unregistering; only a failure of the asynchronous clear is reported, through
        // sendError.
        getCache().clear(new CacheStorage.CacheCallback<Void>() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFailure(CacheException exception) {
                sendError(exception);
            }
        });
    }

    public final void startObserving() {
        HttpMonitorObserver.addObserver(observer);
        started.set(true);
    }

    public final void handleRequest(String tag, HttpRequest request) {
        HttpRequest filteredRequest = sanitizer.filter(httpFilter.filter(request));
        if (filteredRequest == null) {
            // Filtered out: neither the request nor its response is tracked
            ignoredUids.add(request.getUid());
            return;
        }

        final byte[] body = filteredRequest.getBody();
        // Example: a 300 KiB body with the 200 KiB threshold is accepted, cached under
        // request_<uid>, and the event carries an empty body with true marking it as cached;
        // smaller or null bodies are sent inline with false.
        if (body != null && bodyFilter.accepts(body)) {
            // The event is sent without waiting for this write to finish; write failures go to
            // sendError.
            getCache().put(requestKey(filteredRequest), body, new CacheStorage.CacheCallback<String>() {
                @Override
                public void onSuccess(String path) {

                }

                @Override
                public void onFailure(CacheException exception) {
                    sendError(exception);
                }
            });
            filteredRequest = filteredRequest.withBody(new byte[0]);
            sendEvent(new HttpRequestEvent(filteredRequest, true));
        } else {
           sendEvent(new HttpRequestEvent(filteredRequest, false));
        }
    }

    public final void handleResponse(String tag, HttpResponse response) {
        // The uid is removed on first use and the response is skipped before any filtering, so
        // each dropped request suppresses exactly one response.
        if (ignoredUids.contains(response.getRequestUid())) {
            // Filtered-out request, skip its response
            ignoredUids.remove(response.getRequestUid());
            return;
        }
        HttpResponse filteredResponse = sanitizer.filter(httpFilter.filter(response));
        if (filteredResponse == null) {
            return;
        }

        final byte[] body = filteredResponse.getBody();
        // Same caching rule as for requests, keyed response_<requestUid>.
        if (body != null && bodyFilter.accepts(body)) {
            getCache().put(responseKey(filteredResponse), body, new CacheStorage.CacheCallback<String>() {
                @Override
                public void onSuccess(String path) {
                }

                @Override
                public void onFailure(CacheException exception) {
                    sendError(exception);
                }
            });
            filteredResponse = filteredResponse.withBody(new byte[0]);
            sendEvent(new HttpResponseEvent(tag, filteredResponse, true));
        } else {
            sendEvent(new HttpResponseEvent(tag, filteredResponse, false));
        }
    }

    public final void stopObserving() {
        HttpMonitorObserver.removeObserver(observer);
        started.set(false);
    }
}
