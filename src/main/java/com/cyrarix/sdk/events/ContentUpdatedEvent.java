/*
 * Message published under the event name "content-updated" that carries a list of preferences
 * files, which Jackson serializes under the JSON key "files".
 */
package com.cyrarix.sdk.events;

import com.cyrarix.sdk.core.message.Event;
import com.cyrarix.sdk.preferences.PreferencesFile;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@Event("content-updated")
public final class ContentUpdatedEvent {

    @JsonProperty("files")
    public final List<PreferencesFile> files;

    public ContentUpdatedEvent(List<PreferencesFile> files) {
        this.files = files;
    }
}
