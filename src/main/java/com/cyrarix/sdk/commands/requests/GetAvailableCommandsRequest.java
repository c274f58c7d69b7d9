/*
 * Models the "commands.get-available-commands" request, which carries no fields of its own. Its
 * response wraps a list of CommandDescriptor objects, serialized under "commands", describing the
 * commands the caller can ask to execute.
 */
package com.cyrarix.sdk.commands.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.cyrarix.sdk.commands.descriptor.CommandDescriptor;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@Request("commands.get-available-commands")
public class GetAvailableCommandsRequest implements AnsRequest<GetAvailableCommandsRequest.GetAvailableCommandsResponse> {

    @RequestResponse
    public static class GetAvailableCommandsResponse {

        @JsonProperty("commands") public List<CommandDescriptor> commands;

        public GetAvailableCommandsResponse(List<CommandDescriptor> commands) {
            this.commands = commands;
        }
    }
}
