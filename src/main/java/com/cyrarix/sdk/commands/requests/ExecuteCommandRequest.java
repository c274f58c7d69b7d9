/*
 * Models the "commands.execute" request, which picks a command by name and category and passes its
 * arguments as a map from argument name to value. The answer is an ExecuteCommandResponse whose
 * single "response" field holds an untyped result object.
 */
package com.cyrarix.sdk.commands.requests;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@Request("commands.execute")
public class ExecuteCommandRequest implements AnsRequest<ExecuteCommandRequest.ExecuteCommandResponse> {

    @JsonProperty("name") public String name;
    @JsonProperty("category") public String category;
    @JsonProperty("arguments") public Map<String, Object> arguments;

    @RequestResponse
    public static class ExecuteCommandResponse {

        @JsonProperty("response") public final Object response;

        public ExecuteCommandResponse(Object response) {
            this.response = response;
        }
    }
}
