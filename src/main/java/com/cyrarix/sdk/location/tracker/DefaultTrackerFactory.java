/*
 * Chooses the location tracker at runtime: the Google Play services tracker when its location
 * classes are present, otherwise the platform LocationManager tracker.
 */
package com.cyrarix.sdk.location.tracker;

import android.content.Context;

import com.cyrarix.sdk.monitors.location.tracker.GmsLocationTracker;
import com.cyrarix.sdk.monitors.location.tracker.LocationManagerTracker;

public class DefaultTrackerFactory implements TrackerFactory {
    @Override
    public LocationTracker createTracker(Context context) {
        try {
            // Loading without initialization only tests presence; a missing class, or a
            // NoClassDefFoundError while linking GmsLocationTracker, sends control to the
            // fallback.
            Class.forName("com.google.android.gms.location.LocationServices", false, getClass().getClassLoader());
            return new GmsLocationTracker(context);
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            return new LocationManagerTracker(context);
        }
    }
}
