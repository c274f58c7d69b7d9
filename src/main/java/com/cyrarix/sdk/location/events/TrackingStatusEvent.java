/*
 * Reports whether location tracking is enabled as a "tracking-status-updated" event; the private
 * flag is serialized under "location" through its annotation.
 */
package com.cyrarix.sdk.location.events;

import com.cyrarix.sdk.core.message.Event;
import com.fasterxml.jackson.annotation.JsonProperty;

@Event("tracking-status-updated")
public class TrackingStatusEvent {
    @JsonProperty("location") private boolean locationEnabled;

    public TrackingStatusEvent(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }
}
