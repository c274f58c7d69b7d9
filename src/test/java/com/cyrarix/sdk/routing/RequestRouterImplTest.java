/*
 * Feeds RequestEvents to a request router and reads the ResponseEvents it passes to its send
 * callback, which here just queues them. The router built through the factory already handles
 * encryption.ss-handshake, so it answers an empty handshake and refuses a second handler for that
 * request type. A failing handler still gets a reply, with success false and the failure text,
 * while a name nobody handles gets no reply at all.
 */
package com.cyrarix.sdk.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.core.requestrouter.RequestHandler;
import com.cyrarix.sdk.core.requestrouter.RequestResponder;
import com.cyrarix.sdk.core.requestrouter.RequestRouter;
import com.cyrarix.sdk.crypto.DisabledCryptoManager;
import com.cyrarix.sdk.cryptohandlers.SdkcKeyRequest;
import com.cyrarix.sdk.cryptohandlers.SsHandshakeRequest;
import com.cyrarix.sdk.payload.Payload;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.RequestRegistry;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RequestRouterImplTest {

    /**
     * Tests poll this queue with a timeout, so a reply that never comes fails the test instead of
     * hanging it.
     */
    final BlockingQueue<Envelope> sent = new LinkedBlockingQueue<>();
    /**
     * Going through the factory with DisabledCryptoManager gives a router that already answers
     * encryption.ss-handshake; the first and last tests rely on that.
     */
    final RequestRouter router = new RequestRouterFactoryImpl(new RequestRegistry(), new DisabledCryptoManager())
            .createRequestRouter(sent::add);

    /**
     * Routes one request with 21, id 8 and a payload for client 4, then returns the first envelope
     * sent, or null after five seconds; the cast assumes the reply is a ResponseEvent.
     */
    Envelope.ResponseEvent route(String name, Object data) throws InterruptedException {
        router.routeRequest(new Envelope.RequestEvent(name, 21, 8, new Payload(4, data)));
        return (Envelope.ResponseEvent) sent.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void builtInHandshakeAnswersWithoutEncryption() throws Exception {
        SsHandshakeRequest request = new SsHandshakeRequest();
        request.handshake = new byte[0];

        // The reply keeps id 8 and client 4, appends .response to the name, has type 31 and
        // carries back an empty handshake.
        Envelope.ResponseEvent response = route("encryption.ss-handshake", request);

        assertEquals("encryption.ss-handshake.response", response.name);
        assertEquals(31, response.getType());
        assertEquals(8, response.id);
        assertEquals(4, response.payload.clientId);
        assertEquals(0, ((SsHandshakeRequest.HandshakeResponse) response.payload.data).handshake.length);
    }

    @Test
    public void handlerFailureIsAnsweredAsError() throws Exception {
        SsHandshakeRequest request = new SsHandshakeRequest();
        // A one-byte handshake with a client id set is refused here, and the router still answers,
        // with success false and the refusal text as error.
        request.handshake = new byte[]{1};
        request.clientId = "c";

        Envelope.ResponseEvent response = route("encryption.ss-handshake", request);

        assertFalse(response.payload.success);
        assertEquals("Encryption is not allowed", response.payload.error);
    }

    @Test
    public void cyrarixExceptionSendsItsMessage() throws Exception {
        // Built directly rather than through the factory, on the same queue; the handler
        // subscribed below throws, to show that a CyrarixException's message becomes the reply's
        // error.
        RequestRouter own = new RequestRouterImpl(new RequestRegistry(), sent::add);
        own.subscribe(SdkcKeyRequest.class, new RequestHandler<SdkcKeyRequest>() {
            @Override
            public void handle(int requestId, SdkcKeyRequest request, RequestResponder responder) throws CyrarixException {
                throw new CyrarixException("no key");
            }
        });
        own.routeRequest(new Envelope.RequestEvent("encryption.sdkc-key", 21, 8, new Payload(4, new SdkcKeyRequest())));

        assertEquals("no key", ((Envelope.ResponseEvent) sent.poll(5, TimeUnit.SECONDS)).payload.error);
    }

    @Test
    public void unknownRequestGetsNoAnswer() throws Exception {
        // No handler is subscribed for this name, so nothing may be sent within 300 ms.
        router.routeRequest(new Envelope.RequestEvent("nobody.handles", 21, 8, new Payload(4, null)));
        assertNull(sent.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test(expected = IllegalStateException.class)
    public void secondHandlerForOneNameIsRefused() {
        // SsHandshakeRequest already has a handler in the factory-built router, so subscribing
        // another for it throws IllegalStateException.
        router.subscribe(SsHandshakeRequest.class, new RequestHandler<SsHandshakeRequest>() {
            @Override
            public void handle(int requestId, SsHandshakeRequest request, RequestResponder responder) {
            }
        });
    }
}
