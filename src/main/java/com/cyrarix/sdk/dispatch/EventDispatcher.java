package com.cyrarix.sdk.dispatch;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.websocket.MessageHandler;

/**
 * Wraps a monitor's event, named by its @Event annotation, into a channel event for the handler.
 */
public final class EventDispatcher {
    public final MessageHandler handler;

    public EventDispatcher(MessageHandler handler) {
        this.handler = handler;
    }

    public void dispatch(String monitorId, Object event) {
        handler.handle(new Envelope.ChannelEvent(monitorId, validateEventClass(event.getClass()), event));
    }

    public void send(String monitorId, Object event, int... options) {
        dispatch(monitorId, event);
    }

    /**
     * @return the event name; a class without @Event is refused.
     */
    public static String validateEventClass(Class<?> eventClass) {
        Event event = eventClass.getAnnotation(Event.class);
        if (event == null) {
            throw new IllegalArgumentException(eventClass + " must be annotated with @Event");
        }
        return event.value();
    }
}
