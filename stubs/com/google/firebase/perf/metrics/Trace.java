// Stands for Firebase Performance's Trace: a named span with attributes and metrics, timed from
// start to stop and handed to the transport when it stops.
package com.google.firebase.perf.metrics;

import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.session.gauges.GaugeManager;
import counters.CounterRegistry;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import transport.EventTransport;

public class Trace {
    private final String name;
    private final EventTransport transport;
    private final CounterRegistry clock;
    private final Map<String, String> attributes = new ConcurrentSkipListMap<>();
    private final Map<String, Long> metrics = new ConcurrentSkipListMap<>();
    private long startMicros;
    private long stopMicros;

    public Trace(String name, EventTransport transport, CounterRegistry clock, AppStateMonitor appStateMonitor,
            GaugeManager gaugeManager) {
        this.name = name;
        this.transport = transport;
        this.clock = clock;
    }

    public void start() {
        startMicros = clock.getTimeMicros();
    }

    /**
     * Logs on every call, where Firebase Performance ignores a stop on a trace never started or
     * already stopped.
     */
    public void stop() {
        stopMicros = clock.getTimeMicros();
        transport.log(this);
    }

    /**
     * Keeps any attribute, without Firebase Performance's limits on attribute count and length.
     */
    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Map<String, Long> getMetrics() {
        return metrics;
    }

    @Override
    public String toString() {
        return "trace " + name + " " + (stopMicros - startMicros) + " us, attributes " + attributes
                + ", metrics " + metrics;
    }
}
