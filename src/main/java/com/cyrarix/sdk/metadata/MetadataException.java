/*
 * Checked failure of a metadata update, carrying either a cause or a message.
 */
package com.cyrarix.sdk.metadata;

public class MetadataException extends Exception {

  public MetadataException(Throwable e) {
    super(e);
  }

  public MetadataException(String message) {
    super(message);
  }
}
