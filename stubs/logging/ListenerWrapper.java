// Stands for a library's wrapper around a registered listener (library not identified); keeps the listener.
package logging;

import listeners.Listener;

public final class ListenerWrapper {
    public final Listener listener;

    public ListenerWrapper(Listener listener) {
        this.listener = listener;
    }
}
