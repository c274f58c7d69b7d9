/*
 * Process-wide hub linking per-tag HttpTracker instances to monitors. getTracker creates one
 * tracker per tag and points it at the single ObserverList broadcaster, while addObserver and
 * removeObserver change which listeners that broadcaster forwards every request and response to.
 * All state is static, so every tracker and monitor in the process shares it.
 */
package com.cyrarix.sdk.monitors.http;

import com.cyrarix.sdk.tracking.HttpEventListener;
import com.cyrarix.sdk.tracking.UidGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HttpMonitorObserver {
    public final static ObserverList broadcaster = new ObserverList();
    /**
     * Guarded by the class lock held in getTracker; a tracker stays here once created.
     */
    public final static Map<String, HttpTracker> trackers = new HashMap<String, HttpTracker>();
    public final static UidGenerator uidGenerator = new UidGenerator() {
        @Override
        public String generate() {
            // Random UUID string, so uids differ per call without a shared counter.
            return UUID.randomUUID().toString();
        }
    };

    public static void addObserver(HttpEventListener observer) {
        broadcaster.addObserver(observer);
    }

    public static void removeObserver(HttpEventListener observer) {
        broadcaster.removeObserver(observer);
    }

    public static String generateRequestUid() {
        return uidGenerator.generate();
    }

    /**
     * The first call for a tag creates and wires the tracker; later calls return that same
     * instance. The method is static synchronized, so the nested block re-enters the same class
     * lock.
     */
    public static synchronized HttpTracker getTracker(String tag) {
        if (!trackers.containsKey(tag)) {
            synchronized (HttpMonitorObserver.class) {
                HttpTracker tracker = HttpTracker.create(tag);
                tracker.setObserver(broadcaster);
                trackers.put(tag, tracker);
                return tracker;
            }
        } else {
            return trackers.get(tag);
        }
    }

    public static final class ObserverList implements HttpEventListener {

        public final List<HttpEventListener> observers;

        public ObserverList() {
            // Copy-on-write list: the loops below walk a snapshot, so observers can be added or
            // removed during a broadcast without disturbing it.
            observers = new CopyOnWriteArrayList<HttpEventListener>();
        }

        public void addObserver(HttpEventListener observer) {
            observers.add(observer);
        }

        public void removeObserver(HttpEventListener observer) {
            observers.remove(observer);
        }

        @Override
        public void onRequest(String tag, HttpRequest request) {
            // An exception from one observer ends the loop, so observers after it miss that event.
            for (HttpEventListener observer : observers) {
                observer.onRequest(tag, request);
            }
        }

        @Override
        public void onResponse(String tag, HttpResponse response) {
            for (HttpEventListener observer : observers) {
                observer.onResponse(tag, response);
            }
        }
    }
}
