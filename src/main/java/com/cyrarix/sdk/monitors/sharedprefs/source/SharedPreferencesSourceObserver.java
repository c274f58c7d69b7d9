/*
 * Base for watchers that report preference files being added or removed; start and stop control
 * watching, and the listener receives the names.
 */
package com.cyrarix.sdk.monitors.sharedprefs.source;

public abstract class SharedPreferencesSourceObserver {
  public Listener listener;

  public final void setListener(Listener listener) {
    this.listener = listener;
  }

  public abstract void start();

  public abstract void stop();

  public interface Listener {
    void onFileAdded(String preferencesName);

    void onFileRemoved(String preferencesName);
  }
}
