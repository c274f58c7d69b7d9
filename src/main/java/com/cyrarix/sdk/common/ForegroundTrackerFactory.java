/*
 * Builds a ForegroundTracker that reports to the given listener.
 */
package com.cyrarix.sdk.common;

public interface ForegroundTrackerFactory {
    ForegroundTracker createTracker(ForegroundTracker.ForegroundListener listener);
}
