/*
 * Makes the static CustomEvents entry point feed this monitor: while it runs, each reported event
 * is sent as a UserEvent.
 */
package com.cyrarix.sdk.monitors.events;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.userevent.UserEvent;

import java.util.Map;

/**
 * Sends the events that the host app reports through {@link CustomEvents} as user-event.
 */
public class CustomEventsMonitor extends Monitor {

    public final CustomEvents.EventSink sink = new CustomEvents.EventSink() {
        @Override
        public void write(String name, String category, Map<String, Object> payload) {
            sendEvent(new UserEvent(name, category, payload));
        }
    };

    @Override
    public String getId() {
        return "custom-events";
    }

    @Override
    public void setup() {
    }

    @Override
    public void start() {
        CustomEvents.setSink(sink);
    }

    @Override
    public void stop() {
        // Clears whatever sink CustomEvents holds at this moment, so events sent after stop are
        // dropped.
        CustomEvents.clearSink();
    }
}
