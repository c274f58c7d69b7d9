/*
 * Event named "update-value" that carries the new value of one preference, addressed by file name
 * and key; Jackson serializes the three fields under "fileName", "key" and "value", the last as a
 * PreferenceValue object.
 */
package com.cyrarix.sdk.events;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.monitors.sharedprefs.model.PreferenceValue;
import com.fasterxml.jackson.annotation.JsonProperty;

@Event("update-value")
public final class UpdateValueEvent {
    @JsonProperty("fileName")
    public final String fileName;
    @JsonProperty("key")
    public final String key;
    @JsonProperty("value")
    public final PreferenceValue value;

    public UpdateValueEvent(String fileName, String key, PreferenceValue value) {
        this.fileName = fileName;
        this.key = key;
        this.value = value;
    }
}
