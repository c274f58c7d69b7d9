package com.cyrarix.sdk.core.requestrouter;

/**
 * Answers a request with a value.
 */
public interface AnsRequestResponder<R> extends RequestResponder {
    void respond(R response);
}
