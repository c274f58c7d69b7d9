/*
 * Message named "shared-prefs.set-value" carrying a file name, a key and a PreferenceValue.
 * Jackson binds each one to the JSON key of the same name.
 */
package com.cyrarix.sdk.sharedprefs;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.cyrarix.sdk.monitors.sharedprefs.model.PreferenceValue;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sets value of shared preference by key
 */
@Request("shared-prefs.set-value")
public final class SetValueRequest implements AnsRequest<SetValueRequest.Response> {

    /**
     * Repeats the same three fields, all final and set only through the constructor.
     */
    @RequestResponse
    public static final class Response {

        @JsonProperty("fileName")
        public final String fileName;

        @JsonProperty("key")
        public final String key;

        @JsonProperty("value")
        public final PreferenceValue value;

        public Response(String fileName, String key, PreferenceValue value) {
            this.fileName = fileName;
            this.key = key;
            this.value = value;
        }
    }

    @JsonProperty("key")
    public String key;

    /**
     * The JSON shape of this field is defined by PreferenceValue, not here.
     */
    @JsonProperty("value")
    public PreferenceValue value;

    @JsonProperty("fileName")
    public String fileName;
}
