package apicompat;

import android.location.Location;

/**
 * Location setters added in API 26, kept apart so that older devices never load them. A mock fix
 * has no measured speed or bearing, so both get a small fixed accuracy.
 */
public final class LocationApi26 {

    static final float ACCURACY = 0.1f;

    private LocationApi26() {
    }

    public static void setSpeedAccuracy(Location location) {
        location.setSpeedAccuracyMetersPerSecond(ACCURACY);
    }

    public static void setBearingAccuracy(Location location) {
        location.setBearingAccuracyDegrees(ACCURACY);
    }
}
