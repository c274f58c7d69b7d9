/*
 * A typed preference value that Jackson reads and writes as an object with "type" and "data". Data
 * stays an untyped Object, so its Java class depends on how Jackson parsed it.
 */
package com.cyrarix.sdk.monitors.sharedprefs.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A typed shared preferences value, read and written as {"type": ..., "data": ...}.
 */
public final class PreferenceValue {

    public enum Type { BOOLEAN, FLOAT, INTEGER, LONG, STRING, STRING_SET }

    @JsonProperty("type")
    public final Type type;

    @JsonProperty("data")
    public final Object data;

    /**
     * Jackson builds instances through this constructor, so both fields can stay final.
     */
    @JsonCreator
    public PreferenceValue(@JsonProperty("type") Type type, @JsonProperty("data") Object data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", data=" + data + '}';
    }
}
