/*
 * Models the parameterless "location-monitor.stop-mocking" request; its response carries one
 * success flag, exposed to Jackson under "success" despite being package-private.
 */
package com.cyrarix.sdk.location.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

@Request("location-monitor.stop-mocking")
public class StopMockingRequest implements AnsRequest<StopMockingRequest.StopMockingResponse> {
    @RequestResponse
    public static class StopMockingResponse {
        @JsonProperty("success") boolean success;

        public StopMockingResponse(boolean success) {
            this.success = success;
        }
    }
}
