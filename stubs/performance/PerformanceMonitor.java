// Stands for Firebase Performance's FirebasePerformance: the app-wide switch for collecting traces
// and HTTP metrics.
package performance;

public final class PerformanceMonitor {
    private static final PerformanceMonitor INSTANCE = new PerformanceMonitor();
    private volatile Boolean enabled;

    public static PerformanceMonitor getInstance() {
        return INSTANCE;
    }

    /** Null puts collection back to its default, on. */
    public void setInstrumentationEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInstrumentationEnabled() {
        return enabled == null || enabled;
    }
}
