// Stands for Crashlytics' analytics event receiver: it is told of each Analytics event by name.
package events;

import android.os.Bundle;

public interface BreadcrumbLogger {
    void logBreadcrumb(Bundle params, String name);
}
