package com.cyrarix.sdk.monitors.location;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's test (mock) providers, which Robolectric's location shadow lacks: while a test
 * provider stands, its locations reach the app; removing it brings back the real last fix.
 */
@Implements(LocationManager.class)
public class TestProviderShadow extends ShadowLocationManager {

    private final Map<String, Location> realLastKnown = new HashMap<>();

    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
            boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
            boolean supportsBearing, int powerRequirement, int accuracy) {
        if (!realLastKnown.containsKey(provider)) {
            realLastKnown.put(provider, getLastKnownLocation(provider));
        }
    }

    @Implementation
    protected void setTestProviderEnabled(String provider, boolean enabled) {
        setProviderEnabled(provider, enabled);
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        simulateLocation(location);
    }

    @Implementation
    protected void removeTestProvider(String provider) {
        if (realLastKnown.containsKey(provider)) {
            setLastKnownLocation(provider, realLastKnown.remove(provider));
        }
    }
}
