/*
 * Wraps the Play services fused location client as a LocationTracker, with this object also
 * serving as its LocationCallback. start asks for updates every INTERVAL_MS on the main looper.
 * Each result updates lastLocation and is passed to the listener, if one is set, and availability
 * changes are passed on as a boolean. getLocation returns only that cached fix, so it is null
 * until the first result arrives. Mock mode is switched on the same client.
 */
package com.cyrarix.sdk.monitors.location.tracker;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.cyrarix.sdk.location.requests.EnableMockRequest;
import com.cyrarix.sdk.location.tracker.LocationTracker;
import com.cyrarix.sdk.location.tracker.MockLocationChecker;
import com.cyrarix.sdk.location.tracker.MockLocationDisabledException;
import com.cyrarix.sdk.location.tracker.TrackerListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Tracks the fused location of Play services; mock locations go through its mock mode.
 */
public final class GmsLocationTracker extends LocationCallback implements LocationTracker {

    static final long INTERVAL_MS = 1000;
    static final String FUSED_PROVIDER = "fused";

    public final Context context;
    public final FusedLocationProviderClient client;
    public volatile TrackerListener listener;
    /**
     * The last fix the fused provider delivered.
     */
    public volatile Location lastLocation;

    public GmsLocationTracker(Context context) {
        this.context = context;
        this.client = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    public void start() {
        // Passing this as the callback is what lets stop remove exactly these updates with
        // removeLocationUpdates(this).
        client.requestLocationUpdates(new LocationRequest.Builder(INTERVAL_MS).build(), this, Looper.getMainLooper());
    }

    @Override
    public void stop() {
        client.removeLocationUpdates(this);
    }

    @Override
    public void enableMock(EnableMockRequest request) throws MockLocationDisabledException {
        // Checked before touching the client, so if the check throws, the client's mock state is
        // left unchanged.
        MockLocationChecker.requireMockLocationEnabled(context);
        client.setMockMode(true);
        // setMockLocation needs mock mode already on, so these two calls must stay in this order.
        client.setMockLocation(request.toLocation(FUSED_PROVIDER));
    }

    @Override
    public void disableMock() throws MockLocationDisabledException {
        MockLocationChecker.requireMockLocationEnabled(context);
        // Only mock mode is turned off; lastLocation keeps the last mock fix until the next real
        // result replaces it.
        client.setMockMode(false);
    }

    @Override
    public Location getLocation() {
        return lastLocation;
    }

    @Override
    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        lastLocation = result.getLastLocation();
        // Read into a local once, so a setListener(null) on another thread between the check and
        // the call cannot cause a NullPointerException.
        TrackerListener current = listener;
        if (current != null) {
            current.onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        TrackerListener current = listener;
        if (current != null) {
            current.onAvailabilityChanged(availability.isLocationAvailable());
        }
    }
}
