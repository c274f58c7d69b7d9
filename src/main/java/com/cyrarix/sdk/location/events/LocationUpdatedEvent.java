/*
 * Publishes a new location fix as a "location-updated" event, with its fields filled in by
 * LocationBase from the Android Location.
 */
package com.cyrarix.sdk.location.events;

import android.location.Location;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.location.model.LocationBase;

@Event("location-updated")
public class LocationUpdatedEvent extends LocationBase {
    public LocationUpdatedEvent(Location location) {
        super(location);
    }
}
