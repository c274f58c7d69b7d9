/*
 * Models the parameterless "location-monitor.get-auth-status" request. The response tells whether
 * location access is enabled, serialized under "location" from a package-private field that its
 * annotation exposes.
 */
package com.cyrarix.sdk.location.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

@Request("location-monitor.get-auth-status")
public class GetAuthStatusRequest implements AnsRequest<GetAuthStatusRequest.GetAuthStatusResponse> {
    @RequestResponse
    public static class GetAuthStatusResponse {
        @JsonProperty("location") boolean locationEnabled;

        public GetAuthStatusResponse(boolean locationEnabled) {
            this.locationEnabled = locationEnabled;
        }
    }
}
