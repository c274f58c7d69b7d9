/*
 * Implements LocationTracker on the platform LocationManager using the GPS and network providers
 * in PROVIDERS. start registers this object as listener for each provider the device has, at
 * INTERVAL_MS with no minimum distance, on the main looper, and stop removes all of them in one
 * call. Fixes go straight to the listener, and each provider enable or disable recomputes whether
 * any provider is on. getLocation keeps no cache and asks the manager for each provider's last
 * known fix. Mock mode adds test providers under the same names and gives each the requested
 * location.
 */
package com.cyrarix.sdk.monitors.location.tracker;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyrarix.sdk.location.requests.EnableMockRequest;
import com.cyrarix.sdk.location.tracker.LocationTracker;
import com.cyrarix.sdk.location.tracker.MockLocationChecker;
import com.cyrarix.sdk.location.tracker.MockLocationDisabledException;
import com.cyrarix.sdk.location.tracker.TrackerListener;

/**
 * Tracks the GPS and network providers through LocationManager; mock locations go through test
 * providers of the same names.
 */
public final class LocationManagerTracker implements LocationTracker, LocationListener {

    /**
     * Order decides ties in getLocation: the comparison there is strict, so with equal times the
     * earlier provider, GPS, is kept.
     */
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    static final long INTERVAL_MS = 1000;

    public final Context context;
    public final LocationManager locationManager;
    public volatile TrackerListener listener;

    public LocationManagerTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start() {
        for (String provider : PROVIDERS) {
            // Providers the device lacks are skipped, since requestLocationUpdates throws for an
            // unknown provider.
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, INTERVAL_MS, 0, this, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void enableMock(EnableMockRequest request) throws MockLocationDisabledException {
        MockLocationChecker.requireMockLocationEnabled(context);
        for (String provider : PROVIDERS) {
            // The flags are false for needing network, satellite or cell and for monetary cost,
            // and true for altitude, speed and bearing support.
            locationManager.addTestProvider(provider, false, false, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(provider, true);
            locationManager.setTestProviderLocation(provider, request.toLocation(provider));
        }
    }

    @Override
    public void disableMock() throws MockLocationDisabledException {
        MockLocationChecker.requireMockLocationEnabled(context);
        for (String provider : PROVIDERS) {
            locationManager.removeTestProvider(provider);
        }
    }

    /**
     * The newest last known fix of the providers, or null when none has one.
     */
    @Override
    public Location getLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Example: GPS fixed at time 1000 and network at 2000 gives the network fix; a
            // provider with no fix returns null and is skipped.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    @Override
    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        TrackerListener current = listener;
        if (current != null) {
            current.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        onAvailabilityChanged();
    }

    @Override
    public void onProviderDisabled(String provider) {
        onAvailabilityChanged();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Reports true when at least one provider is enabled, so GPS off with network on still reports
     * available.
     */
    private void onAvailabilityChanged() {
        TrackerListener current = listener;
        if (current == null) {
            return;
        }
        boolean available = false;
        for (String provider : PROVIDERS) {
            available |= locationManager.isProviderEnabled(provider);
        }
        current.onAvailabilityChanged(available);
    }
}
