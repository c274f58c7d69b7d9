// Stands for Crashlytics' breadcrumb source: it is handed the receiver that its breadcrumbs go to.
package events;

import receivers.BreadcrumbReceiver;

public interface AnalyticsBridge {
    void setBreadcrumbReceiver(BreadcrumbReceiver receiver);
}
