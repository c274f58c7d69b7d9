package com.cyrarix.sdk.dispatch;

import static org.junit.Assert.assertEquals;

import com.cyrarix.sdk.events.ErrorEvent;
import com.cyrarix.sdk.protocol.Envelope;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest {

    @Test
    public void eventIsWrappedUnderItsNameAndMonitor() {
        List<Envelope> sent = new ArrayList<>();
        new EventDispatcher(sent::add).dispatch("logs", new ErrorEvent("boom"));

        Envelope.ChannelEvent event = (Envelope.ChannelEvent) sent.get(0);
        assertEquals("error", event.name);
        assertEquals("logs", event.monitorId);
    }

    @Test(expected = IllegalArgumentException.class)
    public void classWithoutEventNameIsRefused() {
        EventDispatcher.validateEventClass(String.class);
    }
}
