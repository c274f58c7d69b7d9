package com.cyrarix.sdk.session;

import java.net.ConnectException;

/**
 * Start session
 */
public interface SessionStarter {

    /**
     * Connect to dispatcher to get all necessary information for session
     *
     * @param connectionToken unique token
     * @return result of session start
     * @throws SessionException if the request or response can't be (de)serialized
     * @throws ConnectException if no connection is available
     * @throws SessionStartException if the server refused the start
     */
    SessionInfo startSession(String connectionToken) throws SessionException, ConnectException, SessionStartException;
}
