/*
 * Keeps one process-wide tracker that records the last lifecycle event of each activity and passes
 * events on to registered listeners. init registers lifecycle callbacks on the Application once.
 * Each notify method goes through dispatch, which drops an event equal to the activity's last
 * recorded one, tells every listener through a weak reference, then records the event keyed by the
 * activity's hash code. getForegroundActivityReference scans those records for the first activity
 * whose last event is neither ON_CREATE nor ON_STOP.
 */
package com.cyrarix.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * In-process singleton that tracks lifecycle events of the application's {@link Activity}s.
 * Initialize by calling {@link ActivityLifecycleTracker#init(Application)}.
 * Mainly used to keep track of which Activity is currently in foreground.
 */

public final class ActivityLifecycleTracker {

    public final CompositeListener listeners = new CompositeListener();
    /**
     * Entries keep only weak references, so recording an activity does not stop it from being
     * collected; an entry lives until its destroy event.
     */
    public final SparseArray<TrackedActivity> trackedActivities = new SparseArray<>();
    public boolean initialized;

    /**
     * The nested holder creates the instance when first accessed, and JVM class initialization
     * makes that creation happen once.
     */
    public abstract static class InstanceHolder {
        public static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();

        public static ActivityLifecycleTracker get() {
            return instance;
        }
    }

    public static ActivityLifecycleTracker getInstance() {
        return InstanceHolder.get();
    }

    public static void init(Application application) {
        ActivityLifecycleTracker tracker = getInstance();
        // Later calls do nothing, even with another Application.
        if (!tracker.initialized) {
            application.registerActivityLifecycleCallbacks(new LifecycleCallbacks(tracker));
            tracker.initialized = true;
        }
    }

    public void addListener(Listener listener) {
        listeners.addListener(listener);
    }

    public void notifyPaused(Activity activity) {
        dispatch(activity, LifecycleEvent.ON_PAUSE);
    }

    public void notifyStopped(Activity activity) {
        dispatch(activity, LifecycleEvent.ON_STOP);
    }

    public void notifyResumed(Activity activity) {
        dispatch(activity, LifecycleEvent.ON_RESUME);
    }

    public void notifyStarted(Activity activity) {
        dispatch(activity, LifecycleEvent.ON_START);
    }

    public void notifyCreated(Activity activity, Bundle bundle) {
        dispatch(activity, LifecycleEvent.ON_CREATE, bundle);
    }

    public void notifyDestroyed(Activity activity) {
        dispatch(activity, LifecycleEvent.ON_DESTROY);
        // Removed after dispatch so listeners still receive ON_DESTROY and the record is in place
        // when the duplicate check runs.
        trackedActivities.remove(activity.hashCode());
    }

    public final void dispatch(Activity activity, LifecycleEvent event, Object... payload) {
        // protect from duplicated events
        if (!isNewEvent(activity, event)) {
            return;
        }

        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        listeners.onEvent(activityRef, event, payload);
        // Listeners are told before the record is replaced.
        trackedActivities.put(activity.hashCode(), new TrackedActivity(activityRef, event));
    }

    public final boolean isNewEvent(Activity activity, LifecycleEvent event) {
        TrackedActivity tracked = trackedActivities.get(activity.hashCode());
        return tracked == null || tracked.lastEvent != event;
    }

    public synchronized WeakReference<Activity> getForegroundActivityReference() {
        final int trackedActivitiesCount = trackedActivities.size();
        for (int i = 0; i < trackedActivitiesCount; i++) {
            TrackedActivity tracked = trackedActivities.valueAt(i);
            // Order follows the SparseArray keys, which are ascending hash codes, not recency.
            // Example: with A stopped and B resumed, B is returned; if every activity is created
            // or stopped, an empty reference comes back.
            if (tracked.lastEvent == LifecycleEvent.ON_CREATE || tracked.lastEvent == LifecycleEvent.ON_STOP) {
                continue;
            }
            return tracked.activityRef;
        }
        return new WeakReference<>(null);
    }

    public static class TrackedActivity {

        public final WeakReference<Activity> activityRef;
        public final LifecycleEvent lastEvent;

        public TrackedActivity(WeakReference<Activity> activityRef, LifecycleEvent lastEvent) {
            this.activityRef = activityRef;
            this.lastEvent = lastEvent;
        }

    }

    public interface Listener {
        void onEvent(WeakReference<Activity> activityWeakReference, LifecycleEvent event, Object... payload);
    }

    public static final class CompositeListener implements Listener {

        public final Collection<Listener> listeners;

        public CompositeListener() {
            // The set drops duplicate listeners and iterates over a snapshot, so adding a listener
            // during an event does not disturb the loop.
            this.listeners = new CopyOnWriteArraySet<>();
        }

        public final void addListener(final Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void onEvent(final WeakReference<Activity> activityWeakReference, final LifecycleEvent event, final Object... payload) {
            for (final Listener listener : listeners) {
                listener.onEvent(activityWeakReference, event, payload);
            }
        }
    }
}
