// Stands for Firebase Performance's Clock: the time that traces and HTTP metrics are stamped with.
package counters;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

public final class CounterRegistry {
    /** Microseconds since the epoch. */
    public long getTimeMicros() {
        return ChronoUnit.MICROS.between(Instant.EPOCH, Instant.now());
    }
}
