/*
 * Single-method abstraction for asking whether network connectivity is currently available.
 */
package com.cyrarix.sdk.connectivity;

public interface ConnectivityChecker {
    boolean isConnected();
}
