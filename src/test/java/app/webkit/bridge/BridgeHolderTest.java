/*
 * Builds BridgeHolder through many different constructors, and their arguments decide what each
 * instance does: counting, flagging, buffering events, caching, keeping state, logging, encoding
 * barcodes, holding an HTTP connection pool, wrapping bytes, a URL or a Field, sizing an action
 * bar, replying to a channel, converting webkit objects and posting listeners. Each test checks
 * that behaviour only through the instance's own methods and the objects handed to it. The
 * event-buffer test initialises the Graph SDK with the test application before creating any event.
 */
package app.webkit.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceError;

import app.graph.GraphSdk;
import app.store.ErrorState;
import app.store.ImmutableState;
import app.store.StaleState;
import appevents.AccessTokenAppIdPair;
import appevents.AppEvent;
import appevents.PersistedEvents;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.UPCAWriter;
import com.sun.net.httpserver.HttpServer;
import executors.TaskExecutor;
import gatekeepers.GateKeeper;
import logging.ListenerWrapper;
import measurement.AppMeasurement;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.chromium.support_lib_boundary.SafeBrowsingResponseBoundaryInterface;
import org.chromium.support_lib_boundary.WebResourceErrorBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.chromium.support_lib_glue.WebkitToCompatConverter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import plugin.ResultCallback;
import receivers.BreadcrumbReceiver;

import java.lang.reflect.InvocationHandler;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BridgeHolderTest {

    @Test
    public void counterCountsUpAndDown() {
        BridgeHolder counter = new BridgeHolder();
        // Traced from zero: increment returns the new count 1, getAndIncrementCount returns the
        // old 1 and leaves 2, release brings it back to 1, and getCounter reads that 1.
        assertEquals(1, counter.increment());
        assertEquals(1, counter.getAndIncrementCount());
        assertEquals(1, counter.release());
        assertEquals(1, counter.getCounter());
    }

    @Test
    public void flagIsSetOnceMarked() {
        BridgeHolder flag = new BridgeHolder(0);
        assertFalse(flag.isSet());
        flag.markTrue();
        assertTrue(flag.isSet());
    }

    @Test
    public void appEventsAreBufferedPerPair() {
        // Runs before any AppEvent is built or buffered, so the buffer works against an
        // initialised SDK.
        GraphSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        BridgeHolder buffer = new BridgeHolder(4, 0);
        AccessTokenAppIdPair a = new AccessTokenAppIdPair("token", "app1");
        AccessTokenAppIdPair b = new AccessTokenAppIdPair("token", "app2");
        buffer.addEvent(a, new AppEvent("open"));
        PersistedEvents persisted = new PersistedEvents();
        // A new pair equal to a, not a itself, so persisted events merge by pair equality: a ends
        // with open and buy (2), b with open and close (2), giving 2 keys and 4 events in all.
        persisted.put(new AccessTokenAppIdPair("token", "app1"), Arrays.asList(new AppEvent("buy")));
        persisted.put(b, Arrays.asList(new AppEvent("open"), new AppEvent("close")));
        buffer.addPersistedEvents(persisted);
        assertEquals(2, buffer.getSession(a).size());
        assertEquals(2, buffer.getKeys().size());
        assertEquals(4, buffer.getTotalSize());
    }

    @Test
    public void gateKeepersAreCachedPerAppAsCopies() {
        BridgeHolder cache = new BridgeHolder(8, 0);
        GateKeeper last = new GateKeeper("feature", false);
        // Both gatekeepers share the name "feature", so only the later one is kept and the cached
        // list has size 1.
        cache.putGateKeepers("app", new ArrayList<>(Arrays.asList(new GateKeeper("feature", true), last)));
        List<GateKeeper> got = cache.getGateKeepers("app");
        assertEquals(1, got.size());
        assertSame(last, got.get(0));
        // Clearing the returned list leaves the cache at size 1, so each get hands back its own
        // list; an app never stored gives null.
        got.clear();
        assertEquals(1, cache.getGateKeepers("app").size());
        assertNull(cache.getGateKeepers("other"));
    }

    @Test
    public void setStateKeepsNewerDataAndFinalStateAndReplacesAnError() {
        BridgeHolder cache = new BridgeHolder(0, 0);
        ImmutableState five = new ImmutableState("a", "a".hashCode(), 5);
        cache.setState(five);
        // The last constructor argument acts as a version. An equal version 5 does not replace the
        // stored state, so five stays.
        cache.setState(new ImmutableState("b", "b".hashCode(), 5));
        assertSame(five, cache.getState());
        ErrorState error = new ErrorState(new RuntimeException("read"), 6);
        // Version 6 replaces five, and the next set with version 5 still replaces this error, so
        // an error state gives way to any data.
        cache.setState(error);
        assertSame(error, cache.getState());
        ImmutableState again = new ImmutableState("c", "c".hashCode(), 5);
        cache.setState(again);
        assertSame(again, cache.getState());
        StaleState closed = new StaleState(new IllegalStateException("closed"));
        cache.setState(closed);
        // Even version 9 does not replace the StaleState, which stays the final state.
        cache.setState(new ImmutableState("d", "d".hashCode(), 9));
        assertSame(closed, cache.getState());
    }

    @Test
    public void breadcrumbsAreDroppedUntilAReceiverIsSet() {
        BridgeHolder logger = new BridgeHolder(11, 0);
        Bundle params = new Bundle();
        params.putString("item", "shoe");
        // Logged with no receiver set, so this breadcrumb is dropped and the receiver later
        // records only one line.
        logger.logBreadcrumb(params, "purchase");
        BreadcrumbReceiver receiver = new BreadcrumbReceiver();
        logger.setBreadcrumbReceiver(receiver);
        logger.logBreadcrumb(params, "purchase");
        // The record is the "$A$:" prefix followed by JSON of the event name and its parameters.
        assertEquals(Arrays.asList("$A$:{\"name\":\"purchase\",\"parameters\":{\"item\":\"shoe\"}}"), receiver.sink.records);
    }

    @Test
    public void appExceptionIsLoggedAsAeUnderClx() {
        AppMeasurement measurement = new AppMeasurement();
        Bundle params = new Bundle();
        params.putLong("timestamp", 42L);
        new BridgeHolder(measurement, 10).logEvent(params);
        // The event is recorded under origin "clx" with name "_ae" and each bundle entry as
        // key=value.
        assertEquals(Arrays.asList("clx _ae timestamp=42"), measurement.events);
    }

    @Test
    public void upcAEncodesAsZxingDoes() throws Exception {
        BridgeHolder writer = new BridgeHolder(15, 0);
        // The result must equal ZXing's own UPC-A writer output for the same digits.
        assertEquals(new UPCAWriter().encode("036000291452", BarcodeFormat.UPC_A, 0, 0),
                writer.encode("036000291452", BarcodeFormat.UPC_A, 0, 0));
        // Any format other than UPC_A is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> writer.encode("036000291452", BarcodeFormat.EAN_13, 0, 0));
    }

    @Test
    public void connectionPoolKeepsAnIdleConnection() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress for the
        // request URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            BridgeHolder pool = new BridgeHolder(TimeUnit.MINUTES);
            // The OkHttp ConnectionPool wraps the delegate held by the BridgeHolder, so counts
            // read from the delegate reflect what the client did.
            OkHttpClient client = new OkHttpClient.Builder().connectionPool(new ConnectionPool(pool.getDelegate())).build();
            try (Response response = client.newCall(new Request.Builder()
                    .url("http://localhost:" + server.getAddress().getPort() + "/").build()).execute()) {
                assertEquals("ok", response.body().string());
            }
            // Once the body is read and the response closed, the connection goes back to the pool,
            // leaving exactly one idle connection.
            assertEquals(1, pool.getDelegate().idleConnectionCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void secretBytesNeedAccess() {
        // With an access token the 16 input bytes are kept at size 16.
        assertEquals(16, BridgeHolder.fromSecretKey(new byte[16], InsecureSecretKeyAccess.get()).size());
        // A null access token fails with NullPointerException and the message "SecretKeyAccess
        // required".
        NullPointerException e = assertThrows(NullPointerException.class, () -> BridgeHolder.fromSecretKey(new byte[16], null));
        assertEquals("SecretKeyAccess required", e.getMessage());
    }

    @Test
    public void urlAndFieldWrappersPrintWhatTheyHold() throws Exception {
        URL url = new URL("http://localhost/path");
        assertEquals("http://localhost/path", new BridgeHolder(url, 13).toString());
        // The connection opened through the wrapper points at the same URL it was given.
        assertEquals(url, new BridgeHolder(url, 13).openConnection().getURL());
        // BridgeHolder has a public field named "mode", so reflection finds a real Field to wrap.
        java.lang.reflect.Field field = BridgeHolder.class.getField("mode");
        assertEquals(field.toString(), new BridgeHolder(field).toString());
    }

    @Test
    public void actionBarPolicyFollowsScreenSize() {
        int[] expected = {2, 3, 4, 5};
        String[] sizes = {"w320dp-h640dp", "w411dp-h891dp", "w490dp-h700dp", "w800dp-h1280dp"};
        for (int i = 0; i < sizes.length; i++) {
            // Qualifiers fix width and height in dp at mdpi, and each holder is built after the
            // new configuration is set.
            RuntimeEnvironment.setQualifiers(sizes[i] + "-mdpi");
            BridgeHolder policy = new BridgeHolder(RuntimeEnvironment.getApplication(), 2);
            assertEquals(sizes[i], expected[i], policy.getScreenSizeClass());
        }
        // The last qualifiers, w800dp at mdpi, stay in force after the loop, and half of that
        // width is 400.
        assertEquals(400, new BridgeHolder(RuntimeEnvironment.getApplication(), 2).getHalfWidth());
    }

    @Test
    public void geolocatorRepliesGoToTheResult() {
        List<String> replies = new ArrayList<>();
        ResultCallback result = new ResultCallback() {
            @Override public void success(Object value) { replies.add("success " + value); }
            @Override public void error(String code, String message, Object details) { replies.add(code + ": " + message); }
            @Override public void notImplemented() { replies.add("not implemented"); }
        };
        BridgeHolder reply = new BridgeHolder(result, 5);
        // Reported in call order: a success carrying true, then an error whose code and message
        // the callback joins with ": ".
        reply.notifySuccess(true);
        reply.notifyLocationServicesDisabled();
        assertEquals(Arrays.asList("success true", "LOCATION_SERVICES_DISABLED: Location services are disabled. "
                + "To receive location updates the location services should be enabled."), replies);
    }

    @Test
    public void webkitObjectsConvertBothWays() {
        BridgeHolder converter = new BridgeHolder(new WebkitToCompatConverter(), 6);
        List<String> calls = new ArrayList<>();
        SafeBrowsingResponse response = new SafeBrowsingResponse() {
            @Override public void showInterstitial(boolean allowReporting) {}
            @Override public void proceed(boolean report) { calls.add("proceed " + report); }
            @Override public void backToSafety(boolean report) {}
        };
        InvocationHandler handler = converter.fromSafeBrowsingResponse(response);
        // Casting the returned handler to the boundary interface and calling proceed reaches the
        // framework object's proceed with the same flag.
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(SafeBrowsingResponseBoundaryInterface.class, handler).proceed(true);
        assertEquals(Arrays.asList("proceed true"), calls);
        // Converting the handler back yields the very object that was wrapped, not a new one; the
        // same holds for the WebResourceError below.
        assertSame(response, converter.toSafeBrowsingResponse(handler));
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "host lookup"; }
        };
        InvocationHandler errorHandler = converter.fromWebResourceError(error);
        assertEquals(-2, BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebResourceErrorBoundaryInterface.class, errorHandler).getErrorCode());
        assertSame(error, converter.toWebResourceError(errorHandler));
    }

    @Test
    public void listenerIsPostedToTheExecutor() {
        TaskExecutor executor = new TaskExecutor();
        listeners.Listener listener = new listeners.Listener() {};
        // Registering a listener posts exactly one task to the executor, of kind 8, whose target
        // is a ListenerWrapper holding that same listener.
        new BridgeHolder(executor, 12).registerListener(listener);
        assertEquals(1, executor.posted.size());
        assertEquals(8, executor.posted.get(0).kind);
        assertSame(listener, ((ListenerWrapper) executor.posted.get(0).target).listener);
    }
}
