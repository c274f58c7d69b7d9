/*
 * Process-wide publish/subscribe point for SQL query events. Callers dispatch a database path,
 * query and execution time, and the single shared instance forwards them through a
 * CompositeListener to every registered listener. Registration and dispatch may happen on
 * different threads because the listener set is copy-on-write.
 */
package com.cyrarix.sdk.monitors.sqlite;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import com.cyrarix.sdk.sqlite.model.SqlQuery;

public final class EventHub {

    public final CompositeListener dispatcher = new CompositeListener();

    public static EventHub getInstance() {
        return InstanceHolder.getInstance();
    }

    public void register(Listener listener) {
        dispatcher.addListener(listener);
    }

    public void unregister(Listener listener) {
        dispatcher.removeListener(listener);
    }

    public void dispatch(String path, SqlQuery query, long executionTimeMs) {
        dispatcher.onEvent(path, query, executionTimeMs);
    }

    public interface Listener {
        void onEvent(String path, SqlQuery query, long executionTimeMs);
    }

    /**
     * The JVM creates INSTANCE when InstanceHolder is first loaded, which gives one shared hub
     * without explicit locking.
     */
    public abstract static class InstanceHolder {

        public static final EventHub INSTANCE = new EventHub();

        public static EventHub getInstance() {
            return INSTANCE;
        }
    }

    public static final class CompositeListener implements Listener {

        /**
         * CopyOnWriteArraySet ignores duplicate registrations, and onEvent iterates a snapshot, so
         * adding or removing listeners during dispatch does not affect the loop in progress.
         */
        public final Collection<Listener> listeners = new CopyOnWriteArraySet<>();

        public CompositeListener() {
        }

        public final void addListener(Listener listener) {
            listeners.add(listener);
        }

        public final void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onEvent(String path, SqlQuery query, long executionTimeMs) {
            // Listeners run synchronously on the dispatching thread, and an exception from one
            // stops delivery to the rest.
            for (Listener listener : listeners) {
                listener.onEvent(path, query, executionTimeMs);
            }
        }
    }
}
