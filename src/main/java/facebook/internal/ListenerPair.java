package facebook.internal;

/** Pairs a toggle listener with its callback. */
public final class ListenerPair implements Runnable {
  final ToggleListener listener;
  final ToggleCallback callback;

  /**
   * Both fields are final, so the pairing never changes after construction.
   */
  public ListenerPair(ToggleListener listener, ToggleCallback callback) {
    this.listener = listener;
    this.callback = callback;
  }

  /** Run once the toggles are loaded: tells the listener whether its toggle is on. */
  @Override
  public void run() {
    listener.onToggle(callback.isOn());
  }
}
