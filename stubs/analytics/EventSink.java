// Stands for Crashlytics' analytics event logger: where Crashlytics sends its own analytics events.
package analytics;

import android.os.Bundle;

public interface EventSink {
    void logEvent(Bundle params);
}
