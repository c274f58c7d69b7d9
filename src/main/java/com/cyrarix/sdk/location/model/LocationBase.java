/*
 * Converts an Android Location into a serializable snapshot. Position and motion go into a
 * LocationFix, the fix time into a formatted string, and mock flags come from the location's
 * extras. All fields are fixed once the object is built.
 */
package com.cyrarix.sdk.location.model;

import android.location.Location;
import android.os.BaseBundle;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LocationBase {

    @JsonProperty("location")
    protected final LocationFix location;
    @JsonProperty("timestamp")
    protected final String timestamp;
    @JsonProperty("mockID")
    protected final String mockId;
    @JsonProperty("mock")
    protected final boolean mock;

    /**
     * Vertical accuracy is read only on API 26 (O) and above; older devices record 0.
     */
    public LocationBase(Location location) {

        // Handle location
        this.location = new LocationFix(
            new GeoCoordinate(
                location.getLatitude(), 
                location.getLongitude()
            ),
            location.getAltitude(),
            location.getAccuracy(),
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
                ? location.getVerticalAccuracyMeters() 
                : 0,
            location.getSpeed(),
            location.getBearing()
        );

        // Handle timestamp
        this.timestamp = formatTimestamp(location.getTime());

        // Handle mock
        BaseBundle extras = location.getExtras();
        if (extras != null) {
            mockId = extras.getString("mockID");
            // Marked as mock when a mockID key exists, even if its value is null, or when
            // mockLocation is true.
            mock = extras.containsKey("mockID") || extras.getBoolean("mockLocation", false);
        } else {
            mock = false;
            mockId = null;
        }
    }


    public final String formatTimestamp(long time) {
        // A new formatter on each call uses the default locale and time zone; e.g. time 0 in UTC
        // gives 1970-01-01 00:00:00 +0000.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        return formatter.format(new Date(time));
    }
}
