/*
 * Immutable latitude and longitude pair, serialized under those names and visible to subclasses
 * and the package.
 */
package com.cyrarix.sdk.location.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GeoCoordinate {

    @JsonProperty("latitude")
    protected final double latitude;
    @JsonProperty("longitude")
    protected final double longitude;

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
