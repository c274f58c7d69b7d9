/*
 * Keeps one ScheduledTask per event class and runs the samplers on a single-thread scheduled
 * executor. register only records or replaces a task. Nothing runs until start schedules every
 * recorded task at a fixed rate with no initial delay, so a task registered after start waits for
 * the next start call. Each run calls the sampler and hands a non-null result, or an ErrorEvent on
 * failure, to the EventDispatcher.
 */
package com.cyrarix.sdk.sampling;

import com.google.common.base.Preconditions;

import com.cyrarix.sdk.dispatch.EventDispatcher;
import com.cyrarix.sdk.events.ErrorEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sampling registry for regular events. Check samples in separate thread through period <code>samplingInterval</code> of ScheduledExecutorService.
 * Events with non-null values are sent to EventSender; if sampling fails, an error event is sent instead.
 */
public final class ScheduledMonitorRegistry implements MonitorRegistry {

    public final EventDispatcher eventSender;
    public final ScheduledExecutorService executor;
    public final Map<Class<?>, ScheduledTask> monitors = new HashMap<>();

    public ScheduledMonitorRegistry(EventDispatcher eventSender) {
        if (eventSender == null) {
            throw new NullPointerException("eventSender must be not null");
        }

        this.eventSender = eventSender;
        // With one thread, all samplers run one after another, so a slow sampler delays the
        // others.
        this.executor = Executors.newScheduledThreadPool(1);
    }

    @Override
    public void register(String monitorId, Class<?> eventClass, Sampler sampler, long samplingInterval, int... options) {
        if (monitorId == null) {
            throw new NullPointerException("monitorId must be not null");
        }

        if (eventClass == null) {
            throw new NullPointerException("eventClass must be not null");
        }

        if (sampler == null) {
            throw new NullPointerException("sampler must be not null");
        }

        // Rejects zero or negative intervals with IllegalArgumentException.
        Preconditions.checkArgument(samplingInterval > 0, "samplingInterval must be greater than 0");

        EventDispatcher.validateEventClass(eventClass);

        ScheduledTask task = new ScheduledTask(monitorId, sampler, samplingInterval, options);
        // A second registration for the same event class replaces the earlier entry in the map,
        // and the earlier task's schedule is cancelled.
        ScheduledTask previous = monitors.put(eventClass, task);
        if (previous != null) {
            cancelTask(previous);
        }
    }

    public final void cancelTask(ScheduledTask task) {
        // Only a live future is cancelled and cleared; cancel(true) also interrupts a sample that
        // is running. A future that is already done stays set.
        if (task.future != null && !task.future.isDone() && !task.future.isCancelled()) {
            task.future.cancel(true);
            task.future = null;
        }
    }

    @Override
    public void start() {
        for (final ScheduledTask task : monitors.values()) {
            // Cancelling first lets start be called again to restart every task without running
            // its schedule twice.
            cancelTask(task);

            task.future = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    sample(task);
                }
            }, 0, task.interval, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void unregister(Class<?> eventClass) {
        ScheduledTask task = monitors.remove(eventClass);

        // Unregistering a class that was never registered does nothing.
        if (task == null) {
            return;
        }

        cancelTask(task);
    }

    public final void sample(ScheduledTask task) {
        try {
            Object result = task.sampler.sample();
            if (result != null) {
                eventSender.send(task.monitorId, result);
            }
        } catch (Throwable e) {
            // Throwable is caught so the scheduler keeps running the task; an uncaught exception
            // would suppress its later runs. The options are passed only with error events, and
            // the message may be null.
            eventSender.send(task.monitorId, new ErrorEvent(e.getMessage()), task.options);
        }
    }

    public static class ScheduledTask {
        public final String monitorId;
        public final Sampler sampler;
        public final long interval;
        public final int[] options;

        /**
         * Set by start and reset by cancelTask; null until the task is first scheduled.
         */
        public Future future;

        public ScheduledTask(String monitorId, Sampler sampler, long interval, int[] options) {
            this.monitorId = monitorId;
            this.options = options;
            this.sampler = sampler;
            this.interval = interval;
        }
    }
}
