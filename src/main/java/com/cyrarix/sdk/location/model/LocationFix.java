/*
 * Immutable value holding one location fix, which Jackson serializes with the GeoCoordinate nested
 * as an object under "coordinate" beside five numeric fields. LocationBase builds it once from an
 * Android Location.
 */
package com.cyrarix.sdk.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Accuracy and altitude are in meters, speed in meters per second. Course is the Location bearing
 * in degrees.
 */
public class LocationFix {

    @JsonProperty("coordinate")
    protected final GeoCoordinate coordinate;
    @JsonProperty("altitude")
    protected final double altitude;
    @JsonProperty("horizontalAccuracy")
    protected final double horizontalAccuracy;
    /**
     * LocationBase passes 0 here before Android O, so a 0 can also mean the value was not
     * available.
     */
    @JsonProperty("verticalAccuracy")
    protected final double verticalAccuracy;
    @JsonProperty("speed")
    protected final double speed;
    @JsonProperty("course")
    protected final double course;                                

    /**
     * The coordinate reference is stored as given, with no null check.
     */
    public LocationFix(GeoCoordinate coordinate, double altitude, 
        double horizontalAccuracy, double verticalAccuracy, double speed, double course) {
        this.coordinate = coordinate;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.speed = speed;
        this.course = course;
    }
}
