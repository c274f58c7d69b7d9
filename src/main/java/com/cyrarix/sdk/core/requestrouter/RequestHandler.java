/*
 * Handles a request of type T and answers through an untyped RequestResponder.
 */
package com.cyrarix.sdk.core.requestrouter;

import com.cyrarix.sdk.common.CyrarixException;

public interface RequestHandler<T> {

    void handle(int requestId, T request, RequestResponder responder) throws CyrarixException;
}
