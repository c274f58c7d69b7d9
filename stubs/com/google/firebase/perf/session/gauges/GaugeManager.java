// Stands for Firebase Performance's GaugeManager, which a trace is built with; this stand-in
// collects no gauges (CPU, memory).
package com.google.firebase.perf.session.gauges;

public final class GaugeManager {
    private static final GaugeManager INSTANCE = new GaugeManager();

    public static GaugeManager getInstance() {
        return INSTANCE;
    }
}
