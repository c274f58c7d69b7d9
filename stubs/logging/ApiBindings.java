// Stands for Crashlytics' logger: keeps each message it is given, with its level, in order.
package logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ApiBindings {
    private static final ApiBindings LOGGER = new ApiBindings();

    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static ApiBindings getLogger() {
        return LOGGER;
    }

    public void info(String message, Throwable t) {
        messages.add("I " + message + (t != null ? " " + t : ""));
    }

    public void warn(String message, Throwable t) {
        messages.add("W " + message + (t != null ? " " + t : ""));
    }
}
