/*
 * Dispatches incoming request events to handlers subscribed per request class, with or without a
 * typed answer.
 */
package com.cyrarix.sdk.core.requestrouter;

import com.cyrarix.sdk.protocol.Envelope;

public interface RequestRouter {

    void routeRequest(Envelope.RequestEvent request);

    <T> void subscribe(Class<T> requestClass, RequestHandler<T> handler);

    <T, R> void subscribe(Class<T> requestClass, AnsRequestHandler<T, R> handler);
}
