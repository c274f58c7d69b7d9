/*
 * Callback interface through which LogEvent objects are delivered to a listener.
 */
package com.cyrarix.sdk.monitors.log;

import com.cyrarix.sdk.monitors.log.model.LogEvent;

public interface LogEventListener {

    void onLogEvent(LogEvent logEvent);

}
