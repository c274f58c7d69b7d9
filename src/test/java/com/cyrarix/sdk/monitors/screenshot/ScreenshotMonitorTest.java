/*
 * Sends a "screenshot.get-screenshot" request through a MonitorHarness's codec and router to a
 * ScreenshotMonitor, and decodes the JPEG in the reply using Robolectric's native graphics.
 * ActivityLifecycleTracker is bound to this test's application before each test so the monitor can
 * find the foreground activity. The tests cover a plain red activity, a red activity with a small
 * blue SurfaceView on top, and no activity at all.
 */
package com.cyrarix.sdk.monitors.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cyrarix.sdk.lifecycle.ActivityLifecycleTracker;
import com.cyrarix.sdk.cache.FileCacheStorageFactory;
import com.cyrarix.sdk.MonitorHarness;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.Packet;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screenshot request through the monitor as SessionHost joins it, drawn with Robolectric's
 * native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotMonitorTest {

    /**
     * Fills the window with one red View, so any pixel taken from the screenshot should be red.
     */
    public static class RedActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View view = new View(this);
            view.setBackgroundColor(Color.RED);
            setContentView(view);
        }
    }

    /**
     * Adds a 40 by 40 blue SurfaceView over the red content. The pixel the test samples, at x = 50
     * and half the image height, lies outside that square.
     */
    public static class SurfaceActivity extends RedActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SurfaceView surface = new SurfaceView(this);
            surface.setBackgroundColor(Color.BLUE);
            addContentView(surface, new ViewGroup.LayoutParams(40, 40));
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    MonitorHarness frontend;

    @Before
    public void setUp() {
        // As CyraRix does on start; the tracker is process-wide, so it is pointed at this test's app.
        ActivityLifecycleTracker.getInstance().initialized = false;
        ActivityLifecycleTracker.init(app);
    }

    /** The reply's payload; the main looper runs meanwhile, as the drawing happens on it. */
    JsonNode screenshot(int width, int quality) throws Exception {
        // Each call builds a new harness and monitor. The request JSON names the width and quality
        // and uses payload id 1. It is wrapped in a Packet and decoded by the harness codec, so it
        // follows the same path as any decoded request.
        frontend = new MonitorHarness(app, new FileCacheStorageFactory(app), new ScreenshotMonitor());
        byte[] json = ("{\"id\":\"screenshot.get-screenshot\",\"payload\":{\"id\":1,\"data\":{\"width\":" + width
                + ",\"quality\":" + quality + "}}}").getBytes(StandardCharsets.UTF_8);
        frontend.router.routeRequest((Envelope.RequestEvent) frontend.codec.decode(new Packet(21, json.length, (byte) 0, json, new int[]{1})));
        // Polls at most 1000 times, idling the main looper and sleeping 10 ms each round, so the
        // wait is about 10 s before "no answer".
        for (int i = 0; i < 1000; i++) {
            if (!frontend.sent.isEmpty()) return frontend.next().get("payload");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void answersWithAJpegOfTheForegroundActivity() throws Exception {
        ActivityController<RedActivity> activity = Robolectric.buildActivity(RedActivity.class).setup();

        JsonNode reply = screenshot(100, 90);
        // The activity is torn down only after the reply, so it is still resumed while the
        // screenshot is drawn.
        activity.pause().stop().destroy();

        assertTrue(reply.get("success").asBoolean());
        byte[] jpeg = reply.get("data").get("image").binaryValue();
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Only the width is checked against the 100 requested, so the pixel is read at half of
        // whatever height comes back.
        assertEquals(100, image.getWidth());
        int pixel = image.getPixel(50, image.getHeight() / 2);
        // Loose limits on each channel allow for the color shifts that JPEG compression at quality
        // 90 brings.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void aSurfaceViewIsDrawnOnlyAtItsPlace() throws Exception {
        ActivityController<SurfaceActivity> activity = Robolectric.buildActivity(SurfaceActivity.class).setup();

        JsonNode reply = screenshot(100, 90);
        activity.pause().stop().destroy();

        byte[] jpeg = reply.get("data").get("image").binaryValue();
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int pixel = image.getPixel(50, image.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void withoutAnActivityInTheForegroundItIsAnError() throws Exception {
        // No activity is built, so nothing is in the foreground.
        JsonNode reply = screenshot(100, 90);

        assertFalse(reply.get("success").asBoolean());
        assertEquals("There is no Activity", reply.get("error").asText());
    }
}
