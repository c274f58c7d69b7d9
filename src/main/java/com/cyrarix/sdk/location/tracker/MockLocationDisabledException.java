/*
 * Checked exception signalling that this app may not supply mock locations.
 */
package com.cyrarix.sdk.location.tracker;

public class MockLocationDisabledException extends Exception {
}
