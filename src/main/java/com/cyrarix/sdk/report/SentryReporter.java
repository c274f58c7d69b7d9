/*
 * Sends errors and crashes as JSON events over HTTP. EventBuilder builds each report and the
 * Jackson ObjectMapper serializes it, and the result is posted on one dedicated worker thread
 * while the calling thread waits for the post to finish. The constructor also stores itself in a
 * static field, so getInstance returns the most recently built reporter.
 */
package com.cyrarix.sdk.report;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.j.Event2;
import com.cyrarix.sdk.session.HttpClient;
import com.cyrarix.sdk.session.HttpResponse;
import com.cyrarix.sdk.threading.TaggedThreadFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SentryReporter implements ErrorReporter {

    public final ExecutorService executor;
    public final HttpClient httpClient;
    public final EventBuilder eventBuilder;
    public final ObjectMapper mapper;

    public static ErrorReporter getInstance() {
        return instance;
    }

    /**
     * Set by each constructor call to the newest reporter; null before any is built.
     */
    public static ErrorReporter instance;

    public SentryReporter(HttpClient httpClient, EventBuilder eventBuilder, ObjectMapper mapper) {
        this.httpClient = httpClient;
        this.eventBuilder = eventBuilder;
        this.mapper = mapper;
        // One worker thread, so posts run one at a time in submit order.
        this.executor = Executors.newSingleThreadExecutor(new TaggedThreadFactory(Executors.defaultThreadFactory(), getClass().hashCode()));
        instance = this;
    }

    @Override
    public void reportError(Throwable exception) {
        Event2 event = eventBuilder.buildError(exception);
        submitEvent(event);
    }

    @Override
    public void reportCrash(Throwable exception) {
        Event2 event = eventBuilder.buildCrash(exception);
        submitEvent(event);
    }

    /**
     * Blocks the caller until the worker has tried the post, so reportCrash returns only after the
     * send attempt, before CrashExceptionHandler hands on to the default handler; serialization
     * and HTTP errors are logged inside run and never reach the caller.
     */
    public final void submitEvent(final Event2 event) {
        Future<?> task =
            executor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String value = mapper.writeValueAsString(event);
                            post(value);
                        } catch (Exception e) {
                            CyrarixLogger.e(e);
                        }
                    }
                });

        try {
            task.get();
        } catch (InterruptedException e) {
            CyrarixLogger.d(e);
        } catch (ExecutionException e) {
            CyrarixLogger.d(e);
        }
    }

    public final void post(String body) throws ConnectException, MalformedURLException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Encoding", "UTF-8");
        headers.put("Content-Type", "application/json");
        headers.put("Accepted", "application/json");
        headers.put(
            "X-Sentry-Auth",
            "Sentry sentry_version=7,sentry_client=sentry.java.android/2.0.0,sentry_key=YOUR_SENTRY_KEY");
        headers.put("User-Agent", "sentry.java.android/2.0.0");
        // The CYRARIX_REPORT_URL system property overrides the built-in endpoint; a malformed
        // value throws MalformedURLException, which run logs.
        URL url = new URL(System.getProperty("CYRARIX_REPORT_URL", "https://sentry.example/api/YOUR_PROJECT_ID/store/"));

        HttpResponse response = httpClient.post(url, headers, body);

        CyrarixLogger.d("Sentry post finished %s, %s", response.getStatusCode(), response.getBody());

        // Only status 200 counts as success; any other, including other 2xx codes, throws
        // ConnectException carrying the response body, which run logs.
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            throw new ConnectException(response.getBody());
        }
    }
}
