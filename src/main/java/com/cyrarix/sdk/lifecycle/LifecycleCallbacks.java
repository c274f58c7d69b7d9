/*
 * Forwards each Android activity lifecycle callback to the matching notify method of an
 * ActivityLifecycleTracker, one for one. Saving instance state is the only callback that is not
 * forwarded.
 */
package com.cyrarix.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public final ActivityLifecycleTracker tracker;

    public LifecycleCallbacks(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        tracker.notifyCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.notifyStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.notifyResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.notifyPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.notifyStopped(activity);
    }

    /**
     * Left empty; LifecycleEvent has no value for this callback.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.notifyDestroyed(activity);
    }
}
