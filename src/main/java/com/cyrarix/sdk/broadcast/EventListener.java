package com.cyrarix.sdk.broadcast;

/**
 * Callback for monitor events; the event object is untyped.
 */
public interface EventListener {

    void onEvent(Object event);

}
