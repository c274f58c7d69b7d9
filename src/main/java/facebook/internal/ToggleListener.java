package facebook.internal;

/** Receives on/off changes. */
public interface ToggleListener {
  /**
   * A single boolean carries the state, with true standing for on.
   */
  void onToggle(boolean on);
}
