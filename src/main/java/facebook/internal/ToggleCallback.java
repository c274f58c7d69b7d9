package facebook.internal;

/** The toggle a {@link ListenerPair} reports on: says, once the toggles are loaded, whether it is on. */
public interface ToggleCallback {
  boolean isOn();
}
