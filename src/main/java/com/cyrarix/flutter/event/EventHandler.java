package com.cyrarix.flutter.event;

import M3.t_2;

/**
 * Base for handlers of incoming events: eventName() identifies the event, and handle() processes
 * its payload.
 */
public abstract class EventHandler {

    public abstract void handle(t_2 event);

    public abstract String eventName();
}
