package com.cyrarix.sdk.tracking;

/**
 * Makes the uid that pairs a request with its response.
 */
public interface UidGenerator {
    String generate();
}
