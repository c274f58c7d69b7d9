/*
 * Serializes a session's metadata map to JSON and PUTs it to that session's metadata path, turning
 * error statuses and serialization or connection failures into MetadataException.
 */
package com.cyrarix.sdk.metadata;

import com.cyrarix.sdk.session.HttpClient;
import com.cyrarix.sdk.session.HttpResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ConnectException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Sends metadata of the current session
 */
public class MetadataClient {

  public final HttpClient httpClient;
  public final ObjectMapper mapper;

  public MetadataClient(HttpClient httpClient, ObjectMapper mapper) {
    this.httpClient = httpClient;
    this.mapper = mapper;
  }

  public void updateMetadata(String token, Map<String, String> metadata)
      throws MetadataException {

    // For token "abc" the path is "sessions/abc/metadata"; Locale.US keeps the formatting
    // independent of the device locale.
    final String path = String.format(Locale.US, "sessions/%s/metadata", token);
    final String metadataJson;
    try {
      metadataJson = mapper.writeValueAsString(metadata);
      final HttpResponse response = httpClient.put(path,
          Collections.<String, String>emptyMap(),
          metadataJson);

      // Integer division groups codes by hundreds: 404 gives 4 and 503 gives 5, so both throw,
      // while 302 gives 3 and passes.
      if (response.getStatusCode() / 100 >= 4) {
        throw new MetadataException(String.format(
            "PUT metadata was finished with %s code. Body: %s",
            response.getStatusCode(), response.getBody()));
      }
    } catch (JsonProcessingException | ConnectException e) {
      throw new MetadataException(e);
    }
  }
}
