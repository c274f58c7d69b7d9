/*
 * Immutable log record that Jackson serializes under the "log" event name. scope is ignored as a
 * field, and scopeValue supplies the "scope" property from scope.value, so scope must not be null
 * when an event is serialized. timeZoneId is written as "timeZone".
 */
package com.cyrarix.sdk.monitors.log.model;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.log.LogScope;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One log line, from logcat (SYSTEM scope) or from Logger (USER scope).
 */
@Event("log")
public class LogEvent {
    @JsonProperty("timestamp") public final long timestamp;
    @JsonProperty("level") public final LogLevel level;
    @JsonIgnore public final LogScope scope;
    @JsonProperty("timeZone") public final String timeZoneId;
    @JsonProperty("pid") public final int pid;
    @JsonProperty("tag") public final String tag;
    @JsonProperty("message") public final String message;

    public LogEvent(long timestamp, LogLevel level, LogScope scope, String timeZoneId, int pid, String tag, String message) {
        this.timestamp = timestamp;
        this.level = level;
        this.scope = scope;
        this.timeZoneId = timeZoneId;
        this.pid = pid;
        this.tag = tag;
        this.message = message;
    }

    @JsonProperty("scope")
    public String scopeValue() {
        return scope.value;
    }

    /**
     * Returns a new event with every other field copied and leaves this one unchanged.
     */
    public LogEvent withMessage(String message) {
        return new LogEvent(timestamp, level, scope, timeZoneId, pid, tag, message);
    }
}
