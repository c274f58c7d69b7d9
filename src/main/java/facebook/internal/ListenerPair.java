package facebook.internal;

/** Pairs a toggle listener with its callback. */
public final class ListenerPair {
  final ToggleListener listener;
  final ToggleCallback callback;

  /**
   * Both fields are final, so the pairing never changes after construction.
   */
  ListenerPair(ToggleListener listener, ToggleCallback callback) {
    this.listener = listener;
    this.callback = callback;
  }
}
