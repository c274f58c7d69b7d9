/*
 * Exercises LocationMonitor on Robolectric through a MonitorHarness. Location fixes and provider
 * switches are pushed through the shadow LocationManager and read back as location-updated and
 * tracking-status-updated events. Frontend requests such as enable-mock, update-location,
 * stop-mocking, get-auth-status and force-permissions are answered through harness.reply. Most
 * tests call start with a TrackerFactory first, and tearDown stops the monitor and restores the
 * time zone that setUp set to UTC. force-permissions replies only after the user answers. Those
 * tests therefore run the reply on another thread, poll for the PermissionActivity intent it
 * starts, feed a permission result into that activity, then read the reply.
 */
package com.cyrarix.sdk.monitors.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.ViewGroup;

import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.activity.permission.PermissionActivity;
import com.cyrarix.sdk.location.tracker.DefaultTrackerFactory;
import com.cyrarix.sdk.location.tracker.MockLocationChecker;
import com.cyrarix.sdk.location.tracker.TrackerFactory;
import com.cyrarix.sdk.monitors.location.tracker.LocationManagerTracker;
import com.cyrarix.sdk.permissions.LabeledStrings;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class LocationMonitorTest {

    /**
     * Request body for enable-mock. Later tests derive a second mock by replacing 12.5 and m1, and
     * expect the timestamp string back verbatim in the event.
     */
    private static final String MOCK = "{\"latitude\":12.5,\"longitude\":-3.25,\"altitude\":100,\"horizontalAccuracy\":5,"
            + "\"verticalAccuracy\":2,\"timestamp\":\"2024-05-01 12:30:00 +0000\",\"speed\":1,\"course\":90,\"mockID\":\"m1\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Captured before setUp changes it. The default zone is global to the JVM and would otherwise
     * stay UTC for every later test.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    /**
     * Null in tests that never call start, which is why tearDown checks it.
     */
    private LocationMonitor monitor;
    private MonitorHarness harness;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        if (monitor != null) {
            monitor.stop();
        }
        TimeZone.setDefault(timeZone);
    }

    private void start(TrackerFactory factory) {
        monitor = new LocationMonitor(factory);
        harness = new MonitorHarness(app, monitor);
    }

    private void startWithLocationManager() {
        start(context -> new LocationManagerTracker(context));
    }

    /**
     * Longitude is always 1 and accuracy 3; the accuracy comes back as horizontalAccuracy. The fix
     * is stamped with the current wall-clock and elapsed-realtime times.
     */
    private static Location fix(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(1);
        location.setAccuracy(3);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void locationChangesAndProviderSwitchesSendEvents() throws Exception {
        startWithLocationManager();
        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.5));
        JsonNode event = harness.event("location-updated");
        assertEquals("location-monitor", event.get("monitor").asText());
        assertEquals(48.5, event.get("payload").get("location").get("coordinate").get("latitude").asDouble(), 0);
        // A fix from a real provider is flagged as not mocked.
        assertEquals(false, event.get("payload").get("mock").asBoolean());

        // Status turns false only once both providers are off, and turns true again as soon as GPS
        // alone is re-enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("{\"location\":false}", harness.event("tracking-status-updated").get("payload").toString());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("{\"location\":true}", harness.event("tracking-status-updated").get("payload").toString());
    }

    @Test
    public void mockingWhenMockLocationsAreNotAllowedAnswersFailure() throws Exception {
        // Sets the mock-location app op to ignored for this app before the monitor starts.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        start(new DefaultTrackerFactory());
        // With the op ignored, enable-mock fails. With no real fix yet, update-location answers
        // with the not-available error.
        assertEquals("{\"success\":false}", harness.reply("location-monitor.enable-mock", MOCK).get("data").toString());
        assertEquals("Location is not available", harness.reply("location-monitor.update-location", "{}").get("error").asText());
        assertEquals("{\"success\":false}", harness.reply("location-monitor.stop-mocking", "{}").get("data").toString());
    }

    @Test
    public void defaultFactoryTracksTheFusedLocationAndItsMockLocations() throws Exception {
        start(new DefaultTrackerFactory());
        // A network fix reaches the default factory's tracker. It appears both as an event and in
        // the update-location reply.
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 20));
        assertEquals(20, harness.event("location-updated").get("payload").get("location").get("coordinate").get("latitude").asDouble(), 0);
        assertEquals(20, harness.reply("location-monitor.update-location", "{}").get("data").get("location").get("coordinate").get("latitude").asDouble(), 0);

        // MOCK holds no speed accuracy, yet the tracker's current location reports 0.1 m/s. That
        // value comes from the mock path.
        assertEquals("{\"success\":true}", harness.reply("location-monitor.enable-mock", MOCK).get("data").toString());
        JsonNode event = harness.event("location-updated").get("payload");
        assertEquals(12.5, event.get("location").get("coordinate").get("latitude").asDouble(), 0);
        assertEquals("2024-05-01 12:30:00 +0000", event.get("timestamp").asText());
        assertEquals("m1", event.get("mockID").asText());
        assertTrue(event.get("mock").asBoolean());
        assertEquals(0.1f, monitor.tracker.getLocation().getSpeedAccuracyMetersPerSecond(), 0);
        assertEquals("m1", harness.reply("location-monitor.update-location", "{}").get("data").get("mockID").asText());

        // A real fix at latitude 30 arrives while mocking. The next event is still the new mock at
        // 40.25, not this fix.
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30));
        harness.reply("location-monitor.enable-mock", MOCK.replace("12.5", "40.25").replace("m1", "m2"));
        event = harness.event("location-updated").get("payload");
        assertEquals("real fixes wait while mocking", 40.25, event.get("location").get("coordinate").get("latitude").asDouble(), 0);
        assertEquals("m2", event.get("mockID").asText());

        // After stop-mocking, a real fix is reported again, with mock false.
        assertEquals("{\"success\":true}", harness.reply("location-monitor.stop-mocking", "{}").get("data").toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the provider's interval since the fix at 30
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 21));
        event = harness.event("location-updated").get("payload");
        assertEquals(21, event.get("location").get("coordinate").get("latitude").asDouble(), 0);
        assertEquals(false, event.get("mock").asBoolean());
    }

    @Test
    public void mockLocationsCountAsDisabledWhenTheOldSettingIsUnset() {
        // With no mock-location setting stored in the Robolectric environment, mock locations
        // count as not allowed.
        assertFalse(MockLocationChecker.isMockLocationAllowedBySettings(app));
    }

    @Test
    public void getAuthStatusTellsWhetherLocationPermissionIsGranted() throws Exception {
        startWithLocationManager();
        // Status is read per request: the same monitor answers false, then true once
        // LocationMonitor.PERMISSIONS are granted.
        assertEquals("{\"location\":false}", harness.reply("location-monitor.get-auth-status", "{}").get("data").toString());
        shadowOf(app).grantPermissions(LocationMonitor.PERMISSIONS);
        assertEquals("{\"location\":true}", harness.reply("location-monitor.get-auth-status", "{}").get("data").toString());
    }

    @Test
    public void updateLocationReturnsTheCurrentLocationOrAnError() throws Exception {
        startWithLocationManager();
        // With no fix and no last known location, the reply carries an error instead of data.
        JsonNode none = harness.reply("location-monitor.update-location", "{}");
        assertEquals("Location is not available", none.get("error").asText());
        // A last known GPS location is enough for the reply, with no fix ever simulated.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 7));
        JsonNode data = harness.reply("location-monitor.update-location", "{}").get("data");
        assertEquals(7, data.get("location").get("coordinate").get("latitude").asDouble(), 0);
        assertEquals(3, data.get("location").get("horizontalAccuracy").asDouble(), 0);
    }

    /** Sends force-permissions (its reply waits for the user) and returns the intent it starts. */
    private Intent startedIntent(FutureTask<JsonNode> reply) throws Exception {
        // The reply blocks until a permission result arrives. Running it on the test thread would
        // leave no thread to deliver that result.
        new Thread(reply).start();
        Intent intent = null;
        // Polls up to 250 times at 20 ms, about 5 seconds, for the activity the request starts.
        // The assertion fails if none appears.
        for (int i = 0; i < 250 && intent == null; i++) {
            Thread.sleep(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    /** Sends force-permissions and opens the activity it starts. */
    private PermissionActivity openPermissionActivity(FutureTask<JsonNode> reply) throws Exception {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, startedIntent(reply)).setup().get();
        // The activity's content view holds exactly one child after setup.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        return activity;
    }

    private FutureTask<JsonNode> forcePermissions() {
        // A FutureTask lets the caller start the request on its own thread and later block in
        // get() for the reply.
        return new FutureTask<>(() -> harness.reply("location-monitor.force-permissions", "{}"));
    }

    @Test
    public void forcePermissionsOpensPermissionActivityAndRepliesTheGrant() throws Exception {
        startWithLocationManager();
        FutureTask<JsonNode> reply = forcePermissions();
        PermissionActivity activity = openPermissionActivity(reply);
        // The activity asked for permissions with the monitor's request code.
        assertEquals(LocationMonitor.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(LocationMonitor.PERMISSION_REQUEST_CODE, LocationMonitor.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("{\"success\":true}", reply.get().get("data").toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcePermissionsRepliesADenial() throws Exception {
        startWithLocationManager();
        // Covers both permissions denied and the first granted with the second denied. Either way
        // a single denial answers success false.
        for (int first : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            FutureTask<JsonNode> reply = forcePermissions();
            PermissionActivity activity = openPermissionActivity(reply);
            activity.onRequestPermissionsResult(LocationMonitor.PERMISSION_REQUEST_CODE, LocationMonitor.PERMISSIONS,
                    new int[]{first, PackageManager.PERMISSION_DENIED});
            assertEquals("{\"success\":false}", reply.get().get("data").toString());
        }
    }

    @Test
    public void cancellingTheRationaleDialogRepliesADenial() throws Exception {
        startWithLocationManager();
        // With a rationale due for the first permission, a denial shows a dialog before the reply
        // is sent.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LocationMonitor.PERMISSIONS[0], true);
        FutureTask<JsonNode> reply = forcePermissions();
        PermissionActivity activity = openPermissionActivity(reply);
        activity.onRequestPermissionsResult(LocationMonitor.PERMISSION_REQUEST_CODE, LocationMonitor.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Cancelling the dialog only takes effect once the main looper runs. The reply and finish
        // happen after that.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"success\":false}", reply.get().get("data").toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReusedPermissionActivityAnswersTheNewRequest() throws Exception {
        startWithLocationManager();
        // Opens PermissionActivity for a settings prompt first, so the force-permissions intent
        // reaches an activity that already exists.
        PermissionActivity.startSettings(app, new LabeledStrings("Location", "Allow it", Settings.ACTION_SETTINGS));
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        FutureTask<JsonNode> reply = forcePermissions();
        // newIntent hands the request to the existing instance. The grant then answers this new
        // request and not the settings prompt.
        controller.newIntent(startedIntent(reply));
        controller.get().onRequestPermissionsResult(LocationMonitor.PERMISSION_REQUEST_CODE, LocationMonitor.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("{\"success\":true}", reply.get().get("data").toString());
    }

    @Test
    public void settingsDialogOpensTheAppDetailsScreen() {
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        // Registers an activity that resolves the app-details settings intent with a package URI,
        // so the dialog's positive button has a target.
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
        PermissionActivity.startSettings(app, new LabeledStrings("Location", "Allow it", Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent points at this app's own package.
        assertEquals("package:" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
