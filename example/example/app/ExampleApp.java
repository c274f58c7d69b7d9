package example.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs the example app under Robolectric until stopped (Ctrl-C): the application starts the SDK,
 * the activity is shown, one HTTP call is made, and the main looper keeps running; activities the
 * app starts are shown and their permission requests allowed, as on a device.
 * Run: mvn -q test-compile exec:exec@app [-DCYRARIX_API_HOST=http://localhost:8555]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleApp {

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(ExampleApp.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        // Frames come as the main looper's clock advances, as on a device (unpaused, Robolectric
        // runs each frame callback at once and the performance monitor's frame counter never ends).
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        new Thread(() -> {
            try {
                app.fetch("/hello");
            } catch (Exception e) {
                System.out.println("HTTP call failed: " + e);
            }
        }).start();
        System.out.println("example app running; Ctrl-C stops it");
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            showStartedActivity(app);
            Thread.sleep(100);
        }
    }

    /**
     * The device's part, which Robolectric leaves to the caller: shows an activity that the app
     * started, and answers its permission request as a user tapping "allow".
     */
    static void showStartedActivity(Application app) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return;
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        System.out.println("device: allowed " + Arrays.toString(request.requestedPermissions));
    }
}
