/*
 * Reports foreground and background changes of the app to one ForegroundListener, based on how
 * many activities are currently started. The constructor registers with the shared
 * ActivityLifecycleTracker and counts an activity that is already in the foreground. Counting runs
 * from the start, but listener calls begin only after scheduleStop(). That call reports foreground
 * at once if an activity is started. Otherwise it posts a background report after stopDelayMs,
 * which a later foreground report cancels through stopToken. After that, every start or stop event
 * re-checks the count.
 */
package com.cyrarix.sdk.common;

import android.app.Activity;
import android.os.Handler;

import com.cyrarix.sdk.lifecycle.ActivityLifecycleTracker;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.lifecycle.LifecycleEvent;

import java.lang.ref.WeakReference;

public class ForegroundTracker {

    /**
     * Tags the delayed stop message so that notifyForeground can remove exactly that pending post.
     */
    public final String stopToken = "stop_runnable_token";

    public final Handler handler;
    public final ForegroundListener listener;
    public final int stopDelayMs;

    /**
     * Number of started activities not yet stopped; ON_START adds one and ON_STOP takes one away.
     */
    public int activeCount;
    /**
     * Stays false until scheduleStop(); until then events only update activeCount.
     */
    public boolean stopRequested;
    public boolean inForeground;

    public ForegroundTracker(Handler handler, int stopDelayMs, ForegroundListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.stopDelayMs = stopDelayMs;
        final ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
        tracker.addListener(lifecycleListener);

        // Runs after the listener is registered, so an activity already in the foreground counts
        // as one start.
        attachTo(tracker);
    }

    public final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            notifyBackground();
        }
    };

    public final void notifyForeground() {
        CyrarixLogger.d("application in foreground");
        // Cancel a pending background notification
        handler.removeCallbacksAndMessages(stopToken);

        listener.onForeground();
        inForeground = true;
    }

    public void scheduleStop() {
        stopRequested = true;

        if (activeCount > 0) {
            // An activity is started, so report foreground right away
            notifyForeground();
        } else {
            // No activity is started: report background after the delay
            HandlerCompat.postDelayedWithToken(handler, stopRunnable, stopToken, stopDelayMs);
        }
    }

    public final ActivityLifecycleTracker.Listener lifecycleListener = new ActivityLifecycleTracker.Listener() {
        @Override
        public void onEvent(WeakReference<Activity> activityRef, LifecycleEvent event, Object... payload) {
            if (event == LifecycleEvent.ON_START) {
                activeCount++;
            }
            if (event == LifecycleEvent.ON_STOP) {
                activeCount--;
            }

            // Only transitions are reported: for example, a count going from 1 to 2 while
            // inForeground is true calls nothing.
            if (stopRequested) {
                handleCountChange(activeCount);
            }
        }
    };

    public final void attachTo(ActivityLifecycleTracker activityLifecycleTracker) {
        final WeakReference<Activity> activityRef = activityLifecycleTracker.getForegroundActivityReference();
        // The reference may be empty when no activity is in the foreground; then the count stays
        // 0.
        if (activityRef.get() != null) {
            lifecycleListener.onEvent(activityRef, LifecycleEvent.ON_START);
        }
    }

    public final void handleCountChange(int activeCount) {
        // A drop to zero reports background at once, without the stopDelayMs wait that
        // scheduleStop uses.
        if (activeCount > 0) {
            if (!inForeground) {
                notifyForeground();
            }
        } else {
            if (inForeground) {
                notifyBackground();
            }
        }
    }

    public final void notifyBackground() {
        CyrarixLogger.d("application in background");

        listener.onBackground();
        inForeground = false;
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }
}
