package com.cyrarix.sdk;

/**
 * Receives the URL of each session that starts.
 */
public interface SessionUrlListener {
    void onReceived(String sessionUrl);
}
