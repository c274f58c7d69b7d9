/*
 * Forwards a log event's level, tag and message from a map payload to Logger.log.
 */
package com.cyrarix.flutter.event.log;

import plugin.MethodCall;

import com.cyrarix.flutter.event.EventHandler;
import com.cyrarix.sdk.monitors.log.Logger;

import java.util.Map;

public class LogEventHandler extends EventHandler {

    public void handle(MethodCall event) {
        Map<String, Object> payload = (Map<String, Object>) event.arguments;
        // A missing or non-integer level fails here, since unboxing null throws
        // NullPointerException.
        int level = (int) payload.get("level");
        String tag = (String) payload.get("tag");
        String msg = (String) payload.get("message");
        Logger.log(level, tag, msg);
    }

    public String eventName() {
        return "log-event";
    }
}
