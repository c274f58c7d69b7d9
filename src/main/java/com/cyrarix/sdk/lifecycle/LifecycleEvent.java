/*
 * Activity lifecycle stages that are passed to ActivityLifecycleTracker listeners.
 */
package com.cyrarix.sdk.lifecycle;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY;

    /**
     * Returns a new array on each call, in declaration order.
     */
    public static LifecycleEvent[] getAll() {
        return new LifecycleEvent[] { ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY };
    }
}
