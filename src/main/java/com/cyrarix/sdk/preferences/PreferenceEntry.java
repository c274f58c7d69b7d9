/*
 * One key and its typed value inside a preferences file, serialized by Jackson as "key" and
 * "value"; toString renders it as {preferenceKey='k', value=...}.
 */
package com.cyrarix.sdk.preferences;

import com.cyrarix.sdk.monitors.sharedprefs.model.PreferenceValue;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class PreferenceEntry {
    @JsonProperty("key")
    public final String key;
    @JsonProperty("value")
    public final PreferenceValue value;

    public PreferenceEntry(String key, PreferenceValue value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "{preferenceKey='" + key + '\'' + ", value=" + value + '}';
    }
}
