/*
 * Contract for a location source that is started and stopped, switched into and out of mock mode
 * from an EnableMockRequest, reports to one TrackerListener and answers on-demand location
 * queries.
 */
package com.cyrarix.sdk.location.tracker;

import android.location.Location;

import com.cyrarix.sdk.location.requests.EnableMockRequest;

/**
 * enableMock and disableMock may throw MockLocationDisabledException; getLocation may throw ResolutionException.
 */
public interface LocationTracker {
    void start();

    void stop();

    void enableMock(EnableMockRequest request) throws MockLocationDisabledException;

    void disableMock() throws MockLocationDisabledException;

    Location getLocation()  throws ResolutionException;

    void setListener(TrackerListener listener);
}
