package com.cyrarix.sdk.core.requestrouter;

import com.cyrarix.sdk.common.CyrarixException;

public interface AnsRequestHandler<T, R> {

    /**
     * Answers through the typed responder, or throws CyrarixException instead.
     */
    void handle(int requestId, T request, AnsRequestResponder<R> responder) throws CyrarixException;
}
