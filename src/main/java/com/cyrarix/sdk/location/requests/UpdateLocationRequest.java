/*
 * Models the parameterless "location-monitor.update-location" request; its response answers with a
 * location, reusing LocationBase to fill the serialized fields from an Android Location, as
 * LocationUpdatedEvent does.
 */
package com.cyrarix.sdk.location.requests;

import android.location.Location;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.cyrarix.sdk.location.model.LocationBase;

@Request("location-monitor.update-location")
public class UpdateLocationRequest implements AnsRequest<UpdateLocationRequest.UpdateLocationResponse> {
    @RequestResponse
    public static class UpdateLocationResponse extends LocationBase {
        public UpdateLocationResponse(Location location) {
            super(location);
        }
    }
}
