// Stands for the Flutter engine's MethodCall: a method name and its arguments.
package plugin;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under {@code key} of a map of arguments; null when there are no arguments. */
    public Object get(String key) {
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
