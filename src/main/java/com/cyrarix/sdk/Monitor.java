package com.cyrarix.sdk;

import com.google.common.base.Preconditions;

import android.content.Context;

import com.cyrarix.sdk.cache.CacheStorage;
import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.RequestHandler;
import com.cyrarix.sdk.core.requestrouter.RequestRouter;
import com.cyrarix.sdk.events.ErrorEvent;
import com.cyrarix.sdk.dispatch.EventDispatcher;
import com.cyrarix.sdk.monitors.commands.CommandsRegistry;
import com.cyrarix.sdk.sampling.MonitorRegistry;
import com.cyrarix.sdk.sampling.Sampler;

/**
 * Base class for all cyrarix monitors
 *
 * It featured:
 * - convert requests/responses to conforming models for communication via cyrarix
 * - scheduling events which will be put in queue at given time interval
 * - offline/online event queue which care about network issues
 */
public abstract class Monitor {
    /**
     * These fields stay null until initialize runs. on, schedule, stopScheduler and sendEvent
     * dereference them, so none of these may be called before it.
     */
    public Context context;
    public EventDispatcher eventDispatcher;
    public RequestRouter requestRouter;
    public MonitorRegistry scheduler;
    public CacheStorage cache;

    /**
     * Called when initialize module
     */
    public abstract void setup();

    /**
     * @return unique monitor ID
     */
    public abstract String getId();

    /**
     * @return context the monitor was initialized with
     */
    public Context getContext() {
        return context;
    }

    /**
     * Called when need to start monitor work, like register listeners or other related stuff for work
     */
    public void start() {
    }

    /**
     * Called when need to stop monitor work
     */
    public void stop() {
    }

    /**
     * @param requestClass The request's class which need to be listened
     * @param handler      Handler that will be called when a request was received
     */
    public <T> void on(Class<T> requestClass, RequestHandler<T> handler) {
        // Null arguments throw IllegalArgumentException here, whereas schedule and the send
        // methods throw NullPointerException.
        if (requestClass == null) {
            throw new IllegalArgumentException("CyraRix: requestClass must be not null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("CyraRix: handler must be not null");
        }
        requestRouter.subscribe(requestClass, handler);
    }

    /**
     * @param requestClass The request's class which need to be listened
     * @param handler      Handler which should response to request
     */
    public <RT, T extends AnsRequest<RT>> void on(Class<T> requestClass, AnsRequestHandler<T, RT> handler) {
        if (requestClass == null) {
            throw new IllegalArgumentException("CyraRix: requestClass must be not null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("CyraRix: handler must be not null");
        }
        requestRouter.subscribe(requestClass, handler);
    }


    /**
     * Add event to queue at given time interval
     * Usage:
     * <p>
     * schedule(UiHierarchy.class, new UiHierarchySampler(activity), 3000, apiVersions);
     *
     * @param eventClass     - special class of event
     * @param sampler        - sampler of your data e.g. event
     * @param interval       value in ms after which the new event is added to the queue
     * @param apiVersions    api versions required for the event
     */
    public <T> void schedule(Class<T> eventClass, Sampler sampler, long interval, int... apiVersions) {
        if (eventClass == null)
            throw new NullPointerException("eventClass must be not null");

        if (sampler == null)
            throw new NullPointerException("sampler must be not null");

        // Zero or negative intervals are refused. The check runs after both null checks, so
        // nothing is registered on bad input.
        Preconditions.checkArgument(interval > 0, "interval must be greater than 0");
        // The registration is keyed by this monitor's ID, and start is called on every schedule
        // call, not only the first.
        scheduler.register(getId(), eventClass, sampler, interval, apiVersions);
        scheduler.start();
    }

    /**
     * Remove scheduled event from queue
     *
     * @param eventClass class of your event which was added to schedule
     */
    public <T> void stopScheduler(Class<T> eventClass) {
        scheduler.unregister(eventClass);
    }

    /**
     * add an error message in an event queue
     *
     * @param error      will be put into an error event as String message
     */
    public void sendError(Throwable error, int... apiVersions) {
        // A throwable whose getMessage returns null is sent as its toString, the class name. A null
        // throwable throws here.
        sendError(error.getMessage() != null ? error.getMessage() : error.toString(), apiVersions);
    }

    /**
     * put an event in an event queue
     */
    public <T> void sendEvent(T event, int... apiVersions) {
        if (event == null)
            throw new NullPointerException("event must be not null");


        // The event is dispatched under this monitor's ID.
        eventDispatcher.send(getId(), event, apiVersions);
    }

    /**
     * put an event in an event queue
     *
     * @param error      will be put into an error event as String message
     */
    public void sendError(String error, int... apiVersions) {
        if (error == null)
            throw new NullPointerException("error must be not null");

        ErrorEvent errorEvent = new ErrorEvent(error);
        sendEvent(errorEvent, apiVersions);
    }

    /**
     * Empty by default; subclasses may override it to add their commands to the registry.
     */
    public void installDebugCommands(CommandsRegistry registry) {
    }

    /**
     * The host calls this before setup. Calling it again replaces every collaborator.
     */
    public void initialize(Context context,
                    RequestRouter requestRouter,
                    EventDispatcher eventDispatcher,
                    MonitorRegistry scheduler,
                    CacheStorage cache) {
        this.context = context;
        this.requestRouter = requestRouter;
        this.eventDispatcher = eventDispatcher;
        this.scheduler = scheduler;
        this.cache = cache;
    }

    public CacheStorage getCache() {
        return cache;
    }

}
