// Stands for Firebase Analytics' connector: logs an event under an origin.
package measurement;

import android.os.Bundle;

public interface AppMeasurementApi {
    void logEvent(String origin, String name, Bundle params);
}
