/*
 * Drives the HTTP monitor end to end and checks the JSON events it sends. Each network test joins
 * a fresh HttpMonitor to a MonitorHarness and sends calls through OkHttp 3 or OkHttp 2
 * instrumentation to a local MockWebServer. Other tests feed a tracker by hand instead. The events
 * are read back in send order, an http-request before its http-response, linked by the request's
 * uid and the response's requestUid. Bodies too large for the event are fetched afterwards with an
 * http.get-body request. The body-size threshold, the binary body filter and the concurrent
 * tracker lookup are also checked on their own, without joining a monitor.
 */
package com.cyrarix.sdk.monitors.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.cache.FileCacheStorageFactory;
import com.cyrarix.sdk.filter.BinaryBodyFilter;
import com.cyrarix.sdk.instrumentation.CyraRixOkHttp3Interceptor;
import com.cyrarix.sdk.instrumentation.OkHttp2Instrument;
import com.cyrarix.sdk.instrumentation.OkHttp3EventListener;
import com.cyrarix.sdk.instrumentation.OkHttp3Instrument;
import com.cyrarix.sdk.monitors.http.filter.HTTPFilter;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * The HTTP monitor as SessionHost joins it, fed by real OkHttp calls to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpMonitorTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server and queue. The
     * server hands out enqueued responses in order, one per call it receives.
     */
    MockWebServer server = new MockWebServer();
    /**
     * Stays null in tests that never call join, which is why tearDown checks it.
     */
    HttpMonitor monitor;
    MonitorHarness frontend;

    /**
     * Must run before any traffic. It sets both fields that event() and tearDown read, then gives
     * the monitor its cache.
     */
    void join(HttpMonitor httpMonitor) {
        monitor = httpMonitor;
        frontend = new MonitorHarness(RuntimeEnvironment.getApplication(), monitor);
        // SessionHost gives each monitor a cache from its factory; the harness gives none.
        monitor.cache = new FileCacheStorageFactory(RuntimeEnvironment.getApplication()).create(monitor.getId());
    }

    /** The data of the next event sent to the frontend, which must be of this name. */
    JsonNode event(String name) throws Exception {
        // Asserting the name here makes an out-of-order stream fail at once, for example a
        // response arriving where its request was expected.
        JsonNode sent = frontend.next();
        assertEquals(name, sent.get("id").asText());
        return sent.get("payload");
    }

    @After
    public void tearDown() throws IOException {
        if (monitor != null) monitor.stop();
        server.shutdown();
    }

    /**
     * Bodies travel as Base64 in the events, so expected bodies are encoded the same way. getBytes
     * uses the default charset, which only matters for non-ASCII text, and none is used here.
     */
    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    @Test
    public void interceptorReportsRequestAndResponse() throws Exception {
        join(new HttpMonitor());
        // Two responses for the two calls below: the text/plain body is reported, while the
        // image/png body must be left out of its event.
        server.enqueue(new MockResponse().setBody("hello").setHeader("Content-Type", "text/plain"));
        server.enqueue(new MockResponse().setBody("\u0089PNG").setHeader("Content-Type", "image/png"));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CyraRixOkHttp3Interceptor())
                .eventListenerFactory(OkHttp3EventListener.FACTORY)
                .build();

        client.newCall(new Request.Builder().url(server.url("/api/items?id=7"))
                .post(RequestBody.create("{\"a\":1}", MediaType.get("application/json"))).build()).execute().close();

        JsonNode request = event("http-request").get("request");
        assertEquals("POST", request.get("method").asText());
        assertEquals(server.url("/api/items?id=7").toString(), request.get("url").asText());
        assertEquals(base64("{\"a\":1}"), request.get("body").asText());
        assertTrue(request.get("headers").get("user-agent").asText().startsWith("okhttp/"));
        // The request line is counted with its CRLF and a lower-case protocol: "POST
        // /api/items?id=7 http/1.1\r\n" is 31 characters. The body size is the 7 characters of
        // {"a":1}.
        assertEquals("POST /api/items?id=7 http/1.1\r\n".length(), request.get("sizes").get("line").asLong());
        assertEquals(7, request.get("sizes").get("body").asLong());

        JsonNode event = event("http-response");
        JsonNode response = event.get("response");
        // The tag names the client library that produced the event. The 5-byte body is far under
        // the caching threshold, so it is sent inline and bodyCached is false.
        assertEquals("okhttp3", event.get("tag").asText());
        assertFalse(event.get("bodyCached").asBoolean());
        assertEquals(request.get("uid").asText(), response.get("requestUid").asText());
        assertEquals(200, response.get("code").asInt());
        assertEquals(base64("hello"), response.get("body").asText());
        assertEquals("text/plain", response.get("headers").get("content-type").asText());
        // The response line is the upper-case status line plus CRLF, 17 characters, unlike the
        // lower-case protocol in the request line above.
        assertEquals("HTTP/1.1 200 OK\r\n".length(), response.get("responseSizes").get("line").asLong());
        // Only the presence of the dns phase is checked, since its duration differs from run to
        // run.
        assertTrue(response.get("timings").has("dns"));

        client.newCall(new Request.Builder().url(server.url("/logo.png")).build()).execute().close();
        event("http-request");
        JsonNode image = event("http-response").get("response");
        assertEquals(200, image.get("code").asInt());
        // Same call path as the text response, so the missing body comes from the image/png
        // content type alone.
        assertNull(image.get("body"));
    }

    @Test
    public void instrumentedCallsAreReported() throws Exception {
        join(new HttpMonitor());
        server.enqueue(new MockResponse().setBody("executed"));
        server.enqueue(new MockResponse().setBody("enqueued"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("old client"));
        // A plain client with no interceptor or listener, so every event below comes from the
        // instrumentation wrappers.
        OkHttpClient client = new OkHttpClient();

        OkHttp3Instrument.execute(client.newCall(new Request.Builder().url(server.url("/one")).build())).close();
        assertEquals(server.url("/one").toString(), event("http-request").get("request").get("url").asText());
        assertEquals(base64("executed"), event("http-response").get("response").get("body").asText());

        // enqueue delivers on an OkHttp dispatcher thread, so the test waits for the callback
        // before reading events. An onFailure leaves the count at 1 and the await fails after 10
        // seconds.
        final CountDownLatch done = new CountDownLatch(1);
        OkHttp3Instrument.enqueue(client.newCall(new Request.Builder().url(server.url("/two")).build()), new Callback() {
            @Override public void onFailure(Call call, IOException e) {
            }

            @Override public void onResponse(Call call, Response response) {
                response.close();
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(server.url("/two").toString(), event("http-request").get("request").get("url").asText());
        assertEquals(base64("enqueued"), event("http-response").get("response").get("body").asText());

        // Fully qualified because OkHttp 2 and OkHttp 3 use the same simple class names.
        com.squareup.okhttp.OkHttpClient client2 = new com.squareup.okhttp.OkHttpClient();
        com.squareup.okhttp.Response old = OkHttp2Instrument.newCall(client2,
                new com.squareup.okhttp.Request.Builder().url(server.url("/three").toString()).build()).execute();
        assertEquals("old client", old.body().string());
        assertEquals("GET", event("http-request").get("request").get("method").asText());
        JsonNode event = event("http-response");
        assertEquals("okhttp2", event.get("tag").asText());
        // A 404 is still reported as an ordinary response with its code and body, not as a
        // failure.
        assertEquals(404, event.get("response").get("code").asInt());
        assertEquals(base64("old client"), event.get("response").get("body").asText());
    }

    com.squareup.okhttp.Call oldCall(com.squareup.okhttp.OkHttpClient client, String path) {
        return OkHttp2Instrument.newCall(client, new com.squareup.okhttp.Request.Builder().url(server.url(path).toString()).build());
    }

    @Test
    public void oldClientRecordsABoundedBodyAndPassesOnFailureAndCancel() throws Exception {
        join(new HttpMonitor());
        com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
        // 300 KiB, so the caller receives all 307200 bytes while the stored body read back through
        // http.get-body is cut to 204800.
        byte[] big = new byte[300 * 1024];
        server.enqueue(new MockResponse().setBody(new Buffer().write(big)));
        assertEquals(big.length, oldCall(client, "/big").execute().body().bytes().length);
        event("http-request");
        String uid = event("http-response").get("response").get("requestUid").asText();
        JsonNode body = frontend.request("http.get-body", "{\"requestUid\":\"" + uid + "\",\"httpType\":\"response\"}");
        assertEquals(200 * 1024, Base64.getDecoder().decode(body.get("data").get("bytes").asText()).length);

        // The server drops the connection partway through the body. The OkHttp 2 callback's
        // onFailure must still be reached within 5 seconds through the instrumented call.
        server.enqueue(new MockResponse().setBody("cut short").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        final CountDownLatch failed = new CountDownLatch(1);
        oldCall(client, "/cut").enqueue(new com.squareup.okhttp.Callback() {
            @Override public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                failed.countDown();
            }

            @Override public void onResponse(com.squareup.okhttp.Response response) {
            }
        });
        assertTrue(failed.await(5, TimeUnit.SECONDS));

        // This response is never requested: the call is cancelled before execute, which must throw
        // IOException instead of sending it.
        server.enqueue(new MockResponse().setBody("not wanted"));
        com.squareup.okhttp.Call call = oldCall(client, "/cancelled");
        call.cancel();
        try {
            call.execute();
            fail("a cancelled call was sent");
        } catch (IOException expected) {
        }
    }

    @Test
    public void concurrentCallersGetOneTrackerPerTag() throws Exception {
        // Counts arrivals at each tag across both threads and works as a spin barrier.
        final AtomicInteger arrived = new AtomicInteger();
        final HttpTracker[][] got = new HttpTracker[2][1000];
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            final HttpTracker[] mine = got[t];
            threads[t] = new Thread(() -> {
                for (int i = 0; i < mine.length; i++) {
                    String tag = "race" + i;
                    arrived.incrementAndGet();
                    // For tag i each thread waits until both have arrived, a total of 2*(i+1). For
                    // example, at i=0 each waits for 2 and at i=1 for 4, so both threads ask for
                    // the same tag at nearly the same moment.
                    while (arrived.get() < 2 * (i + 1)) {
                    }
                    mine[i] = HttpMonitorObserver.getTracker(tag);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        for (int i = 0; i < 1000; i++) {
            // Same object for every tag, so getTracker hands out at most one tracker per tag even
            // when two callers race.
            assertSame(got[0][i], got[1][i]);
        }
    }

    @Test
    public void userFilterChangesOrDropsTraffic() throws Exception {
        join(new HttpMonitor(new HTTPFilter() {
            @Override public HttpRequest filter(HttpRequest request) {
                // Drops requests whose URL ends in /secret and strips Authorization from the rest.
                // The response filter replaces every body with *** and adds an x-filtered header.
                return request.getUrl().endsWith("/secret") ? null : request.newBuilder().removeHeader("Authorization").build();
            }

            @Override public HttpResponse filter(HttpResponse response) {
                return response.newBuilder().body("***".getBytes()).addHeaders(Collections.singletonMap("x-filtered", "1")).build();
            }
        }));
        // The tracker is fed directly, with no network, so the events depend only on the filter.
        HttpTracker tracker = HttpMonitorObserver.getTracker("test");
        tracker.track(request("1", "http://host/secret"));
        tracker.track(new HttpResponse.Builder().requestUid("1").code(200).build());
        tracker.track(request("2", "http://host/open"));
        tracker.track(new HttpResponse.Builder().requestUid("2").code(200).body("token".getBytes()).build());

        // The first event is already the request for uid 2. This shows that neither the dropped
        // request nor the response for uid 1 was sent.
        JsonNode request = event("http-request").get("request");
        assertEquals("http://host/open", request.get("url").asText());
        assertNull(request.get("headers").get("Authorization"));
        JsonNode response = event("http-response").get("response");
        assertEquals("2", response.get("requestUid").asText());
        assertEquals(base64("***"), response.get("body").asText());
        assertEquals("1", response.get("headers").get("x-filtered").asText());
    }

    static HttpRequest request(String uid, String url) {
        // Every request carries an Authorization header, so its removal by the filter can be seen.
        return new HttpRequest.Builder().uid(uid).url(url).method("GET").addHeader("Authorization", "Bearer x").build();
    }

    @Test
    public void largeBodiesAreCachedAndServed() throws Exception {
        join(new HttpMonitor());
        // 200 KiB is 204800 bytes, exactly the smallest size the body filter accepts. The body is
        // therefore cached instead of sent inline.
        byte[] big = new byte[200 * 1024];
        Arrays.fill(big, (byte) 'x');
        server.enqueue(new MockResponse().setBody(new Buffer().write(big)));
        OkHttp3Instrument.execute(new OkHttpClient().newCall(new Request.Builder().url(server.url("/big")).build())).close();
        event("http-request");

        JsonNode event = event("http-response");
        assertTrue(event.get("bodyCached").asBoolean());
        assertNull(event.get("response").get("body"));
        String uid = event.get("response").get("requestUid").asText();

        JsonNode body = frontend.request("http.get-body", "{\"requestUid\":\"" + uid + "\",\"httpType\":\"response\"}");
        // The bytes served from the cache match what the server sent, byte for byte.
        assertArrayEquals(big, Base64.getDecoder().decode(body.get("data").get("bytes").asText()));

        JsonNode unknown = frontend.request("http.get-body", "{\"requestUid\":\"nope\",\"httpType\":\"request\"}");
        // An unknown uid is answered with success false rather than an error.
        assertFalse(unknown.get("success").asBoolean());
    }

    @Test
    public void bodyCacheThresholdDependsOnEncryption() {
        // By default the bound is 200 KiB: 204799 bytes are rejected and 204800 accepted. With
        // debug mode on it becomes 640 KiB, 655360 bytes.
        assertFalse(HttpMonitorConfig.createBodyFilter().accepts(new byte[200 * 1024 - 1]));
        assertTrue(HttpMonitorConfig.createBodyFilter().accepts(new byte[200 * 1024]));
        HttpMonitorConfig.setDebugMode(true);
        try {
            assertFalse(HttpMonitorConfig.createBodyFilter().accepts(new byte[640 * 1024 - 1]));
            assertTrue(HttpMonitorConfig.createBodyFilter().accepts(new byte[640 * 1024]));
        } finally {
            // Debug mode is static state, so it is reset even if an assertion fails, keeping the
            // default bound for later tests.
            HttpMonitorConfig.setDebugMode(false);
        }
    }

    @Test
    public void binaryResponseBodiesAreBlankedByContentType() {
        BinaryBodyFilter filter = new BinaryBodyFilter();
        for (String type : new String[]{"image/png", "video/mp4", "audio/ogg", "model/gltf+json"}) {
            HttpResponse response = new HttpResponse.Builder().requestUid("1").body(new byte[]{1})
                    .addHeaders(Collections.singletonMap("content-type", type)).build();
            // Image, video, audio and model types all have their body emptied to zero length.
            assertEquals(0, filter.filter(response).getBody().length);
        }
        HttpResponse text = new HttpResponse.Builder().requestUid("1").body(new byte[]{1})
                .addHeaders(Collections.singletonMap("Content-Type", "application/json")).build();
        // A JSON body is not binary, so its single byte is kept.
        assertEquals(1, filter.filter(text).getBody().length);
    }

    @Test
    public void callsFasterThanAMillisecondAreKept() {
        // A zero duration is kept as 0 instead of being dropped or replaced.
        assertEquals(0L, (long) new HttpResponse.Builder().requestUid("1").tookMs(0L).build().getTookMs());
    }
}
