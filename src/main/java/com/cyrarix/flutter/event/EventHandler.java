/*
 * Base for handlers that name one event and process its call.
 */
package com.cyrarix.flutter.event;

import plugin.MethodCall;

public abstract class EventHandler {

    public abstract void handle(MethodCall event);

    public abstract String eventName();
}
