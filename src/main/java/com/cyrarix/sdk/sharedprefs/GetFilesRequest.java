/*
 * Message named "shared-prefs.get-files" with no input fields. Its Response serializes the
 * preference files as a JSON array under "files".
 */
package com.cyrarix.sdk.sharedprefs;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.cyrarix.sdk.preferences.PreferencesFile;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Returns list of preference files
 */
@Request("shared-prefs.get-files")
public final class GetFilesRequest implements AnsRequest<GetFilesRequest.Response> {

    @RequestResponse
    public static final class Response {
        @JsonProperty("files")
        public final List<PreferencesFile> files;
        /**
         * Keeps the given list reference as is.
         */
        public Response(List<PreferencesFile> files) {
            this.files = files;
        }
    }
}
