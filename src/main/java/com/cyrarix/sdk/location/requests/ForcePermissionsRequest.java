/*
 * Models the "location-monitor.force-permissions" request, which carries no parameters. Its
 * response holds one success flag, package-private yet still serialized under "success" through
 * its annotation.
 */
package com.cyrarix.sdk.location.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

@Request("location-monitor.force-permissions")
public class ForcePermissionsRequest implements AnsRequest<ForcePermissionsRequest.ForcePermissionsResponse> {
    @RequestResponse
    public static class ForcePermissionsResponse {
        @JsonProperty("success") boolean success;

        public ForcePermissionsResponse(boolean success) {
            this.success = success;
        }
    }
}
