// Stands for Crashlytics' breadcrumb handler: its sink keeps each breadcrumb line it is given, in order.
package receivers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BreadcrumbReceiver {
    public final Sink sink = new Sink();

    public static final class Sink {
        public final List<String> records = Collections.synchronizedList(new ArrayList<>());

        public void record(String breadcrumb) {
            records.add(breadcrumb);
        }
    }
}
