package com.cyrarix.sdk.session;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionInfo {

    /**
     * Read from the JSON key "id".
     */
    final public int id;

    final public String sessionUrl;

    final public String dispatcherAddress;

    final public String connectionToken;

    /**
     * Every property is required. Jackson rejects the payload if any of the four keys is absent.
     */
    @JsonCreator
    public SessionInfo(@JsonProperty(value = "dispatcherAddress", required = true) String dispatcherAddress,
                       @JsonProperty(value = "sessionUrl", required = true) String sessionUrl,
                       @JsonProperty(value = "id", required = true) int sessionId,
                       @JsonProperty(value = "connectionToken", required = true) String connectionToken) {
        this.dispatcherAddress = dispatcherAddress;
        this.id = sessionId;
        this.sessionUrl = sessionUrl;
        this.connectionToken = connectionToken;
    }

}
