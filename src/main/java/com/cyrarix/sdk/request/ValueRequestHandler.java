/*
 * Answers a routed request by passing the result of computeValue to the responder. A null payload
 * or responder is rejected with IllegalArgumentException before anything is computed, and the
 * payload is otherwise unused. Any Throwable from computeValue or from respond goes to
 * responder.error as its message.
 */
package com.cyrarix.sdk.request;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;

public abstract class ValueRequestHandler implements AnsRequestHandler {
    @Override
    public void handle(int requestId, Object payload, AnsRequestResponder responder) {
        if (payload == null) {
            throw new IllegalArgumentException("CyraRix: request can't be null");
        }

        if (responder == null) {
            throw new IllegalArgumentException("CyraRix: responder can't be null");
        }

        try {
            responder.respond(computeValue());
        } catch (Throwable e) {
            responder.error(e.getMessage());
        }
    }

    public abstract Object computeValue();
}
