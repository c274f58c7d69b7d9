/*
 * Callback for new location fixes and for changes in location availability.
 */
package com.cyrarix.sdk.location.tracker;

import android.location.Location;

public interface TrackerListener {
    void onLocationChanged(Location location);

    void onAvailabilityChanged(boolean available);
}
