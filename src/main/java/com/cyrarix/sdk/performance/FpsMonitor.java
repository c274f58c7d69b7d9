/*
 * Measures frame rate by counting Choreographer frame callbacks on the main thread and converting
 * the count to frames per second each time the interval has passed. start posts the registration
 * to the main looper, the callback re-posts itself every frame, and stop posts its removal along
 * with a reset of the counters. sample returns the last computed value, which is left unchanged
 * after stop.
 */
package com.cyrarix.sdk.performance;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

public class FpsMonitor implements Sampler {

    public final Handler handler;
    public Choreographer choreographer;
    public final Choreographer.FrameCallback frameCallback;
    public long intervalMs;

    public int frameCount;
    public float fps;
    public long lastFrameTimeMs;

    public FpsMonitor() {
        handler = new Handler(Looper.getMainLooper());
        frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                long frameTimeMs = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
                // The first frame after start or stop only records the baseline time.
                if (lastFrameTimeMs > 0) {
                    long timeElapsedMs = frameTimeMs - lastFrameTimeMs;
                    frameCount++;
                    if (timeElapsedMs > intervalMs) {
                        // Example: 59 frames over 1010 ms gives about 58.4; the result is then
                        // clamped to the range 0 to 60.
                        fps = (float) (frameCount * 1000) / timeElapsedMs;
                        fps = Math.min(Math.max(fps, 0), 60);

                        lastFrameTimeMs = frameTimeMs;
                        frameCount = 0;
                    }
                } else {
                    lastFrameTimeMs = frameTimeMs;
                }

                choreographer.postFrameCallback(this);
            }
        };
    }

    @Override
    public Float sample() {
        return fps;
    }

    @Override
    public Float emptySample() {
        return 0.0f;
    }

    public void start() {
        startWithInterval(1000);
    }

    public void startWithInterval(long intervalMs) {
        this.intervalMs = intervalMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Choreographer.getInstance is bound to the calling thread's looper, so it is
                // fetched inside this post, on the main thread.
                choreographer = Choreographer.getInstance();
                choreographer.postFrameCallback(frameCallback);
            }
        });
    }

    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lastFrameTimeMs = 0;
                frameCount = 0;
                choreographer.removeFrameCallback(frameCallback);
            }
        });
    }

}
