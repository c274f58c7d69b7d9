/*
 * Strategy for building a LocationTracker from an Android Context.
 */
package com.cyrarix.sdk.location.tracker;

import android.content.Context;

public interface TrackerFactory {
    LocationTracker createTracker(Context context);
}
