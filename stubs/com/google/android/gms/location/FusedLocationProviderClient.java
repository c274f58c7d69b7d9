// Stand-in for Google Play services location: the fused location provider client. It works through
// Android's LocationManager (GPS and network providers). In mock mode, as the fused provider's, it reports
// only the mock locations it is given, to every registered callback on its looper.
// The real client's methods return Tasks; here they return when the work is done.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new ConcurrentHashMap<>();
    private final Map<LocationCallback, Looper> loopers = new ConcurrentHashMap<>();
    private volatile boolean mockMode;

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!mockMode) callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(isAvailable()));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(isAvailable()));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        listeners.put(callback, listener);
        loopers.put(callback, looper);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                // Registers with each present provider separately, so callbacks get raw GPS and
                // network fixes one by one, where the fused provider merges its sources and
                // follows the request's priority.
                locationManager.requestLocationUpdates(provider, request.getIntervalMillis(), 0, listener, looper);
            }
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        loopers.remove(callback);
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    public void setMockMode(boolean isMockMode) {
        mockMode = isMockMode;
    }

    public void setMockLocation(Location location) {
        if (!mockMode) return;
        for (Map.Entry<LocationCallback, Looper> entry : loopers.entrySet()) {
            LocationCallback callback = entry.getKey();
            new Handler(entry.getValue()).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
        }
    }

    private boolean isAvailable() {
        boolean available = false;
        for (String provider : PROVIDERS) {
            available |= locationManager.isProviderEnabled(provider);
        }
        return available;
    }
}
