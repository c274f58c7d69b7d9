/*
 * Message named "shared-prefs.get-content" whose only input is the JSON "fileName". Its answer
 * type is PreferencesFile itself rather than a nested Response.
 */
package com.cyrarix.sdk.sharedprefs;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.preferences.PreferencesFile;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Returns content of shared preference file
 */
@Request("shared-prefs.get-content")
public final class GetContentRequest implements AnsRequest<PreferencesFile> {
    @JsonProperty("fileName")
    public String fileName;
}
