/*
 * Runs ScheduledMonitorRegistry under Robolectric with an EventDispatcher whose sender queues each
 * ChannelEvent. The tests check that, after a task is unregistered or replaced and start is called
 * again, only the current sampler keeps sending. They also check that a sampler that throws yields
 * an error event carrying the monitor id.
 */
package com.cyrarix.sdk.sampling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.dispatch.EventDispatcher;
import com.cyrarix.sdk.events.ErrorEvent;
import com.cyrarix.sdk.protocol.Envelope;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduledMonitorRegistryTest {

    @Event("tick")
    static class Tick {
    }

    @Event("tock")
    static class Tock {
    }

    final BlockingQueue<Envelope.ChannelEvent> sent = new LinkedBlockingQueue<>();
    final ScheduledMonitorRegistry registry = new ScheduledMonitorRegistry(
            new EventDispatcher(envelope -> sent.add((Envelope.ChannelEvent) envelope)));

    @Test
    public void anUnregisteredTaskStaysStoppedWhenAnotherIsScheduled() throws Exception {
        registry.register("m", Tick.class, Tick::new, 50);
        registry.start();
        assertEquals("tick", sent.poll(5, TimeUnit.SECONDS).name);

        registry.unregister(Tick.class);
        registry.register("m", Tock.class, Tock::new, 50);
        // The first sleep lets samples already due from the old task go out before the clear; the
        // second window must then hold only tock, so an unregistered task that start revived would
        // show up as tick.
        registry.start();
        Thread.sleep(200);
        sent.clear();
        Thread.sleep(500);

        assertFalse(sent.isEmpty());
        for (Envelope.ChannelEvent event : sent) assertEquals("tock", event.name);
    }

    @Test
    public void aTaskReplacedAfterStartStopsSampling() throws Exception {
        registry.register("old", Tick.class, Tick::new, 50);
        registry.start();
        assertEquals("old", sent.poll(5, TimeUnit.SECONDS).monitorId);

        // Registering Tick again under monitor id new replaces the running task, and after the
        // same wait-and-watch window every event must carry new.
        registry.register("new", Tick.class, Tick::new, 50);
        registry.start();
        Thread.sleep(200);
        sent.clear();
        Thread.sleep(500);

        assertFalse(sent.isEmpty());
        for (Envelope.ChannelEvent event : sent) assertEquals("new", event.monitorId);
    }

    @Test
    public void aFailingSampleIsSentAsAnErrorEvent() throws Exception {
        // With a period of 1000, the first event polled comes from the first sample, and it must
        // arrive as an error named error with the exception's message.
        registry.register("m", Tick.class, () -> {
            throw new IllegalStateException("unreadable");
        }, 1000);
        registry.start();

        Envelope.ChannelEvent event = sent.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("error", event.name);
        assertEquals("m", event.monitorId);
        assertEquals("unreadable", ((ErrorEvent) event.data).message);
    }
}
