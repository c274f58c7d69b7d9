/*
 * Event tagged "user-event" that carries a name, a category and a free-form map, serialized by
 * Jackson under those three JSON keys.
 */
package com.cyrarix.sdk.userevent;

import com.cyrarix.sdk.core.message.Event;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@Event("user-event")
public class UserEvent {

    @JsonProperty("name")
    public final String name;

    @JsonProperty("category")
    public final String category;

    @JsonProperty("payload")
    public final Map<String, Object> payload;

    /**
     * The payload map is stored as given, not copied.
     */
    public UserEvent(String name, String category, Map<String, Object> payload) {
        this.name = name;
        this.category = category;
        this.payload = payload;
    }
}
