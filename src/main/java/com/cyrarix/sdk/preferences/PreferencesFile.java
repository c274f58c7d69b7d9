/*
 * A named preferences file with its list of entries, serialized by Jackson under "fileName" and
 * "preferences" and carried inside ContentUpdatedEvent.
 */
package com.cyrarix.sdk.preferences;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class PreferencesFile {

  @JsonProperty("fileName")
  public final String fileName;

  @JsonProperty("preferences")
  public final List<PreferenceEntry> preferences;

  public PreferencesFile(String fileName, List<PreferenceEntry> preferences) {
    this.fileName = fileName;
    this.preferences = preferences;
  }
}
