package example.bridge;

import android.os.Bundle;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceError;

import app.graph.GraphSdk;
import app.store.ErrorState;
import app.store.ImmutableState;
import app.store.StaleState;
import app.webkit.bridge.BridgeHolder;
import appevents.AccessTokenAppIdPair;
import appevents.AppEvent;
import appevents.PersistedEvents;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.sun.net.httpserver.HttpServer;
import executors.TaskExecutor;
import gatekeepers.GateKeeper;
import logging.ApiBindings;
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
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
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
import java.util.concurrent.TimeUnit;

/** One call of each BridgeHolder mode's job, printed. */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        BridgeHolder counter = new BridgeHolder();
        counter.increment();
        counter.increment();
        System.out.println("counter: two increments, one release -> " + counter.release());

        BridgeHolder flag = new BridgeHolder(0);
        boolean before = flag.isSet();
        flag.markTrue();
        System.out.println("one-shot flag: " + before + " -> " + flag.isSet());

        GraphSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        BridgeHolder events = new BridgeHolder(4, 0);
        AccessTokenAppIdPair pair = new AccessTokenAppIdPair("token", "app1");
        events.addEvent(pair, new AppEvent("fb_mobile_activate_app"));
        PersistedEvents persisted = new PersistedEvents();
        persisted.put(new AccessTokenAppIdPair("token", "app2"), Arrays.asList(new AppEvent("a"), new AppEvent("b")));
        events.addPersistedEvents(persisted);
        System.out.println("app events: keys " + events.getKeys() + ", total " + events.getTotalSize()
                + ", token/app1 holds " + events.getSession(pair).size());

        BridgeHolder gateKeepers = new BridgeHolder(8, 0);
        gateKeepers.putGateKeepers("app1", new ArrayList<>(Arrays.asList(new GateKeeper("logging", true), new GateKeeper("logging", false))));
        System.out.println("gatekeepers: app1 -> " + gateKeepers.getGateKeepers("app1").size() + " kept, value "
                + gateKeepers.getGateKeepers("app1").get(0).getValue() + "; app2 -> " + gateKeepers.getGateKeepers("app2"));

        BridgeHolder state = new BridgeHolder(0, 0);
        state.setState(new ImmutableState("v5", 0, 5));
        state.setState(new ImmutableState("v5 again", 0, 5));
        System.out.println("state: after versions 5, 5 -> " + ((ImmutableState) state.getState()).getValue());
        state.setState(new ErrorState(new RuntimeException("read failed"), 6));
        System.out.println("state: an error, version 6 -> " + ((ErrorState) state.getState()).getError().getMessage());
        state.setState(new ImmutableState("v7", 0, 7));
        System.out.println("state: after the error, version 7 -> " + ((ImmutableState) state.getState()).getValue());
        state.setState(new StaleState(new IllegalStateException("closed")));
        state.setState(new ImmutableState("v8", 0, 8));
        System.out.println("state: after close, version 8 -> " + state.getStateFlow().getValue().getClass().getSimpleName());

        BridgeHolder breadcrumbs = new BridgeHolder(11, 0);
        BreadcrumbReceiver receiver = new BreadcrumbReceiver();
        breadcrumbs.setBreadcrumbReceiver(receiver);
        Bundle params = new Bundle();
        params.putString("item", "shoe");
        breadcrumbs.logBreadcrumb(params, "purchase");
        System.out.println("breadcrumbs: " + receiver.sink.records + ", log " + ApiBindings.getLogger().messages);

        AppMeasurement measurement = new AppMeasurement();
        Bundle exception = new Bundle();
        exception.putLong("timestamp", 1700000000000L);
        new BridgeHolder(measurement, 10).logEvent(exception);
        System.out.println("analytics: " + measurement.events);

        BitMatrix bars = new BridgeHolder(15, 0).encode("036000291452", BarcodeFormat.UPC_A, 0, 0);
        StringBuilder row = new StringBuilder();
        for (int x = 0; x < bars.getWidth(); x++) {
            row.append(bars.get(x, 0) ? '#' : ' ');
        }
        System.out.println("UPC-A 036000291452 (" + bars.getWidth() + "x" + bars.getHeight() + "):\n[" + row + "]");

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
        BridgeHolder pool = new BridgeHolder(TimeUnit.MINUTES);
        OkHttpClient client = new OkHttpClient.Builder().connectionPool(new ConnectionPool(pool.getDelegate())).build();
        try (Response response = client.newCall(new Request.Builder()
                .url("http://localhost:" + server.getAddress().getPort() + "/").build()).execute()) {
            System.out.println("connection pool: got \"" + response.body().string() + "\"");
        }
        System.out.println("connection pool: idle connections kept " + pool.getDelegate().idleConnectionCount());
        server.stop(0);

        System.out.println("secret bytes: size " + BridgeHolder.fromSecretKey(new byte[32], InsecureSecretKeyAccess.get()).size());
        try {
            BridgeHolder.fromSecretKey(new byte[32], null);
        } catch (NullPointerException e) {
            System.out.println("secret bytes without access: " + e.getMessage());
        }

        System.out.println("URL wrapper: " + new BridgeHolder(new URL("http://localhost/a"), 13));
        System.out.println("field wrapper: " + new BridgeHolder(BridgeHolder.class.getField("mode")));

        for (String size : new String[] {"w320dp-h640dp", "w411dp-h891dp", "w490dp-h700dp", "w800dp-h1280dp"}) {
            RuntimeEnvironment.setQualifiers(size + "-mdpi");
            BridgeHolder policy = new BridgeHolder(RuntimeEnvironment.getApplication(), 2);
            System.out.println("action bar " + size + ": max buttons " + policy.getScreenSizeClass()
                    + ", tab max width " + policy.getHalfWidth() + "px");
        }

        BridgeHolder geolocator = new BridgeHolder(new ResultCallback() {
            @Override public void success(Object result) { System.out.println("geolocator success: " + result); }
            @Override public void error(String code, String message, Object details) { System.out.println("geolocator error: " + code + " / " + message); }
            @Override public void notImplemented() { System.out.println("geolocator: not implemented"); }
        }, 5);
        geolocator.notifySuccess(true);
        geolocator.notifyLocationServicesDisabled();

        BridgeHolder converter = new BridgeHolder(new WebkitToCompatConverter(), 6);
        SafeBrowsingResponse response = new SafeBrowsingResponse() {
            @Override public void showInterstitial(boolean allowReporting) {}
            @Override public void proceed(boolean report) { System.out.println("webkit: framework response proceed(" + report + ")"); }
            @Override public void backToSafety(boolean report) {}
        };
        InvocationHandler handler = converter.fromSafeBrowsingResponse(response);
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(SafeBrowsingResponseBoundaryInterface.class, handler).proceed(false);
        System.out.println("webkit: back to the same response " + (converter.toSafeBrowsingResponse(handler) == response));
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        WebResourceErrorBoundaryInterface boundary = BoundaryInterfaceReflectionUtil.castToSuppLibClass(
                WebResourceErrorBoundaryInterface.class, converter.fromWebResourceError(error));
        System.out.println("webkit: error through the boundary " + boundary.getErrorCode() + " " + boundary.getDescription());

        TaskExecutor executor = new TaskExecutor();
        listeners.Listener listener = new listeners.Listener() {};
        new BridgeHolder(executor, 12).registerListener(listener);
        System.out.println("listener: posted " + executor.posted.size() + " task of kind " + executor.posted.get(0).kind
                + " wrapping the listener " + (((ListenerWrapper) executor.posted.get(0).target).listener == listener));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(BridgeExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.out.println(result.wasSuccessful() ? "done" : "failed");
        System.exit(0);
    }
}
