/*
 * Holds one error report to be serialized as the JSON body of a Sentry store request. It keeps the
 * event id, time, level, release, tags, contexts and the exception chain, and adds a fixed
 * platform value.
 */
package com.cyrarix.sdk.j;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * An error report in the JSON of a Sentry "store" request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Event2 {
    @JsonProperty("event_id")
    public final String eventId;
    @JsonProperty("timestamp")
    public final String timestamp;
    @JsonProperty("level")
    public final String level;
    /**
     * Set at declaration rather than in the constructor, so every event is written with platform
     * "java".
     */
    @JsonProperty("platform")
    public final String platform = "java";
    @JsonProperty("release")
    public final String release;
    @JsonProperty("tags")
    public final Map<String, String> tags;
    @JsonProperty("contexts")
    public final Map<String, Map<String, Object>> contexts;
    /**
     * {"values": [{"type", "value", "stacktrace": {"frames": [...]}}]}, innermost cause first.
     */
    @JsonProperty("exception")
    public final Map<String, List<Map<String, Object>>> exception;

    /**
     * Any argument may be null; the NON_NULL inclusion on the class then leaves that key out of
     * the JSON instead of writing null.
     */
    public Event2(String eventId, String timestamp, String level, String release, Map<String, String> tags,
                  Map<String, Map<String, Object>> contexts, Map<String, List<Map<String, Object>>> exception) {
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.level = level;
        this.release = release;
        this.tags = tags;
        this.contexts = contexts;
        this.exception = exception;
    }
}
