/*
 * Models the "location-monitor.enable-mock" request, whose JSON fields describe one mock fix, and
 * turns it into an Android Location through toLocation. toLocation copies position, accuracy,
 * speed and course, parses the text timestamp with parseTimestamp and tags the result with the
 * mock identifier in its extras. The response reports success as a single flag.
 */
package com.cyrarix.sdk.location.requests;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Locale;

@Request("location-monitor.enable-mock")
public class EnableMockRequest implements AnsRequest<EnableMockRequest.EnableMockResponse> {
    /**
     * Key under which the mock identifier is stored in the extras of a mock location.
     */
    public static final String MOCK_ID = "mockID";

    @JsonProperty("latitude") public float latitude;
    @JsonProperty("longitude") public float longitude;
    @JsonProperty("altitude") public float altitude;
    @JsonProperty("verticalAccuracy") public float verticalAccuracy;
    @JsonProperty("horizontalAccuracy") public float horizontalAccuracy;
    @JsonProperty("timestamp") public String timestamp;
    @JsonProperty("speed") public float speed;
    @JsonProperty("course") public float course;
    @JsonProperty("mockID") public String mockId;

    public final float defaultAccuracy = 0.1f;
    public final float defaultVerticalAccuracy = 0.01f;

    /**
     * Parses text of the form year-month-day hours:minutes:seconds followed by a numeric zone
     * offset and returns epoch milliseconds. On any failure, including a null timestamp, it logs
     * and falls back to the current wall-clock time, so a bad timestamp still yields a usable fix.
     */
    private long parseTimestamp(String timestamp) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
            return parser.parse(timestamp).getTime();
        } catch (Exception e) {
            CyrarixLogger.d("Cannot parse request timestamp.");
            CyrarixLogger.e(e);
            return System.currentTimeMillis();
        }
    }

    public Location toLocation(String provider) {
        Location result = new Location(provider);
        result.setLatitude(latitude);
        result.setLongitude(longitude);
        result.setAccuracy(horizontalAccuracy);
        result.setAltitude(altitude);
        result.setSpeed(speed);
        // The request's course becomes the location's bearing.
        result.setBearing(course);
        result.setTime(parseTimestamp(timestamp));

        Bundle extras = new Bundle();
        // Consumers read this key to recognise the mock fix; a null mockId is stored as a null
        // value under the key.
        extras.putString(MOCK_ID, mockId);
        result.setExtras(extras);

        // Vertical, speed and bearing accuracy setters exist only from Android O, so older
        // versions get horizontal accuracy alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result.setVerticalAccuracyMeters(verticalAccuracy);
            apicompat.LocationApi26.setSpeedAccuracy(result);
            apicompat.LocationApi26.setBearingAccuracy(result);
        }

        // Elapsed realtime comes from the clock at conversion time, not from the parsed timestamp,
        // so the two times can describe different moments.
        result.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

        return result;
    }

    @RequestResponse
    public static class EnableMockResponse {
        @JsonProperty("success") boolean success;

        public EnableMockResponse(boolean success) {
            this.success = success;
        }
    }
}
