// Stands for Firebase Performance's TransportManager: takes each finished trace and HTTP metric.
// Here it keeps them in memory and prints each one; while collection is off it drops them.
package transport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import performance.PerformanceMonitor;

public final class EventTransport {
    private static final EventTransport INSTANCE = new EventTransport();
    private final List<Object> sent = new CopyOnWriteArrayList<>();

    public static EventTransport getInstance() {
        return INSTANCE;
    }

    public void log(Object event) {
        if (!PerformanceMonitor.getInstance().isInstrumentationEnabled()) return;
        sent.add(event);
        System.out.println("performance: " + event);
    }

    /** What was sent so far, oldest first. */
    public List<Object> getSent() {
        return sent;
    }
}
