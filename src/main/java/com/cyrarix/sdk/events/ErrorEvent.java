package com.cyrarix.sdk.events;

import com.cyrarix.sdk.core.message.Event;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A monitor's error, sent as an event.
 */
@Event("error")
public final class ErrorEvent {
    @JsonProperty("message")
    public final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }
}
