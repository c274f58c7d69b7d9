package com.cyrarix.sdk.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cyrarix.sdk.lifecycle.ActivityLifecycleTracker;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.lifecycle.LifecycleEvent;
import com.cyrarix.sdk.monitors.screenshot.ScreenshotCallback;
import com.cyrarix.sdk.monitors.screenshot.ScreenshotFactory;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * Screenshots whichever activity was last started or resumed and returns it as a JPEG.
 */
public class DefaultScreenshotFactory implements ScreenshotFactory {

    public final ViewScreenshotter viewScreenshotter = new ViewScreenshotter();

    /**
     * Volatile because lifecycle callbacks write it while takeScreenshot may read it from another
     * thread.
     */
    public volatile WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    public final ActivityLifecycleTracker.Listener lifecycleListener = new ActivityLifecycleTracker.Listener() {
        @Override
        public void onEvent(WeakReference<Activity> activity, LifecycleEvent event, Object... params) {
            if (event == LifecycleEvent.ON_START || event == LifecycleEvent.ON_RESUME) {
                CyrarixLogger.d("on visible " + activity.get());
                activityRef = activity;
                return;
            }

            // Only a stop of the tracked activity clears it; stops of other activities leave the
            // current reference in place.
            if (activity.get() == activityRef.get() && event == LifecycleEvent.ON_STOP) {
                activityRef.clear();
            }
        }
    };

    public DefaultScreenshotFactory() {
        ActivityLifecycleTracker lifecycleTracker = ActivityLifecycleTracker.getInstance();
        // Seeded before listening so a screenshot works without waiting for the next lifecycle
        // event.
        activityRef = lifecycleTracker.getForegroundActivityReference();
        lifecycleTracker.addListener(lifecycleListener);
    }

    @Override
    public void takeScreenshot(final int screenWidth, final int quality, ScreenshotCallback screenshotCallback) {
        final Activity currentActivity = activityRef.get();
        if (currentActivity != null) {
            try {
                screenshotCallback.onSuccess(compressScreenshot(currentActivity, screenWidth, quality));
            } catch (Throwable t) {
                screenshotCallback.onError(t);
            }
        } else {
            CyrarixLogger.d("ScreenshotMonitor :: There is no Activity");
            screenshotCallback.onError("There is no Activity");
        }
    }

    /**
     * Returns null when no bitmap could be captured, and that null reaches onSuccess.
     */
    public byte[] compressScreenshot(Activity currentActivity, int screenWidth, int quality) {
        byte[] screenshot = null;
        Bitmap originalBitmap = viewScreenshotter.capture(currentActivity);
        if (originalBitmap != null) {
            Bitmap scaledBitmap = scaleBitmap(originalBitmap, screenWidth);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CyrarixLogger.d("ScreenshotMonitor :: Screenshot is successfully taken");

            try {
                // Quality uses Bitmap.compress's 0–100 scale.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                screenshot = out.toByteArray();
                scaledBitmap.recycle();
            } finally {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    // Exception ignored
                }
            }
        }
        return screenshot;
    }

    public Bitmap scaleBitmap(Bitmap original, int outputWidth) {
        int outputHeight = scaledHeight(original.getWidth(), original.getHeight(), outputWidth);
        return Bitmap.createScaledBitmap(original, outputWidth, outputHeight, false);
    }

    /**
     * Keeps the aspect ratio and truncates: 1080x2340 scaled to width 500 gives 500*2340/1080 =
     * 1083.33, so 1083.
     */
    public static int scaledHeight(int width, int height, int outputWidth) {
        return (int) (outputWidth * 1f * height / width);
    }

}
