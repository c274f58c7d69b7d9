package com.cyrarix.sdk.metadata;

import java.util.Map;

/**
 * Source of the key-value metadata attached to the current session.
 */
public interface MetadataProvider {

  /**
   * Gets an immutable metadata map
   *
   * @return An immutable metadata map
   */
  Map<String, String> getMetadata();
}
