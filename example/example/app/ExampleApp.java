package example.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the example app under Robolectric until stopped (Ctrl-C): the application starts the SDK,
 * the activity is shown, one HTTP call is made, and the main looper keeps running.
 * Run: mvn -q test-compile exec:exec@app [-DCYRARIX_API_HOST=http://localhost:8555]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleApp {

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(ExampleApp.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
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
            Thread.sleep(100);
        }
    }
}
