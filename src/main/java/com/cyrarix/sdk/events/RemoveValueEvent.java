/*
 * Event named "remove-value" that identifies one preference by file name and key; Jackson writes
 * the two fields under "fileName" and "key".
 */
package com.cyrarix.sdk.events;

import com.cyrarix.sdk.core.message.Event;
import com.fasterxml.jackson.annotation.JsonProperty;

@Event("remove-value")
public final class RemoveValueEvent {
    @JsonProperty("fileName")
    public final String fileName;
    @JsonProperty("key")
    public final String key;

    public RemoveValueEvent(String fileName, String key) {
        this.fileName = fileName;
        this.key = key;
    }
}
