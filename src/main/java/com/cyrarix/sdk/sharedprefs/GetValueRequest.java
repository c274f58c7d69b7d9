/*
 * Message named "shared-prefs.get-value" that takes a file name and a key from JSON. It is
 * answered with a Response holding the file name, the key and a PreferenceValue.
 */
package com.cyrarix.sdk.sharedprefs;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.monitors.sharedprefs.model.PreferenceValue;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Returns value of shared preference by key
 */
@Request("shared-prefs.get-value")
public final class GetValueRequest implements AnsRequest<GetValueRequest.Response> {

    /**
     * Unlike key and value, fileName in this Response is not final, so it can be reassigned after
     * construction.
     */
    public static final class Response {
        @JsonProperty("fileName")
        public String fileName;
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

    @JsonProperty("fileName")
    public String fileName;
}
