package com.cyrarix.sdk.monitors.events;

import java.util.Map;

/**
 * The host app's call to report its own events, passed to the installed {@link EventSink}.
 * If no sink is installed, events are dropped.
 *
 * Example of usage:
 *
 * <pre>{@code
 * Map<String, Object> payload = new HashMap<>();
 * payload.put("items", 3);
 * CustomEvents.send("checkout", "shop", payload);
 * }</pre>
 */
public class CustomEvents {

  /**
   * There is a single sink for the whole process, and setSink replaces any previous one.
   */
  public static EventSink sink;

  public static void setSink(EventSink eventSink) {
    sink = eventSink;
  }

  public static void clearSink() {
    sink = null;
  }

  public static void send(String name, String category, Map<String, Object> payload) {
    EventSink eventSink = sink;
    if (eventSink != null) {
      eventSink.write(name, category, payload);
    }
  }

  public interface EventSink {
    void write(String name, String category, Map<String, Object> payload);
  }
}
