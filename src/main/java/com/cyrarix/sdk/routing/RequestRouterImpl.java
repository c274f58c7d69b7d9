/*
 * Dispatches incoming request envelopes to handlers keyed by request name and sends a response
 * envelope back through the message channel. subscribe maps a request class to its name through
 * RequestRegistry, and routeRequest looks that name up and runs the handler as a RequestJob on a
 * small thread pool. The job gives the handler a responder whose ok, respond and error calls all
 * end in sendResult, which builds the response envelope. Exceptions from the handler become error
 * responses instead of leaving the worker thread.
 */
package com.cyrarix.sdk.routing;

import com.google.common.base.Preconditions;

import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.core.requestrouter.RequestHandler;
import com.cyrarix.sdk.core.requestrouter.RequestResponder;
import com.cyrarix.sdk.core.requestrouter.RequestRouter;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.common.CyrarixException;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.RequestRegistry;
import com.cyrarix.sdk.payload.Payload;
import com.cyrarix.sdk.payload.ResponsePayload;
import com.cyrarix.sdk.websocket.MessageHandler;
import com.cyrarix.sdk.threading.NamedThreadFactory;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RequestRouterImpl implements RequestRouter {

  public final MessageHandler channel;

  public final RequestRegistry registry;

  public final Executor executor;

  /**
   * A concurrent map, so routeRequest can read it while subscribe writes from another thread.
   */
  public final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();

  public RequestRouterImpl(RequestRegistry requestRegistry, MessageHandler messageChannel) {
    if (requestRegistry == null) {
      throw new NullPointerException("requestRegistry must be not null");
    }
    if (messageChannel == null) {
      throw new NullPointerException("messageChannel must be not null");
    }

    this.registry = requestRegistry;
    this.channel = messageChannel;
    // With no core threads and a SynchronousQueue, each job needs a free thread: up to four run at
    // once, idle threads end after 60 seconds, and a fifth concurrent job is refused by the
    // default policy, which throws RejectedExecutionException from execute.
    this.executor = new ThreadPoolExecutor(
        0,
        4,
        60L, TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>(),
        new NamedThreadFactory("cyrarix.request-handler")
    );
  }

  @Override
  public void routeRequest(Envelope.RequestEvent request) {
    // A request whose name has no handler is only logged, and no response is sent for it.
    RequestHandler handler = handlers.get(request.name);
    if (handler != null) {
      CyrarixLogger.d("Request '%s' started", request.name);
      executor.execute(new RequestJob(channel, handler, request));

    } else {
      CyrarixLogger.d("Handler for '%s' request not found", request.name);
    }
  }

  @Override
  public void subscribe(Class requestType, RequestHandler handler) {
    String requestName = registry.nameOf(requestType);
    // Registering a second handler under the same name throws IllegalStateException.
    Preconditions.checkState(!handlers.containsKey(requestName), "handler must not be already registered");
    handlers.put(requestName, handler);
  }

  @Override
  public void subscribe(Class cls, AnsRequestHandler handler) {
    subscribe(cls, new HandlerAdapter(handler));
  }

  public static Envelope makeResponse(Envelope.RequestEvent request, ResponsePayload payload) {
    // A request named "ping" is answered as "ping.response", with the same id and the response
    // type derived from the request type.
    String name = String.format(Locale.US, "%s.response", request.name);
    return new Envelope.ResponseEvent(name, Envelope.ResponseEvent.typeFor(request.type), request.id, payload);
  }

  public static final class HandlerAdapter implements RequestHandler {
    public final AnsRequestHandler handler;

    public HandlerAdapter(AnsRequestHandler handler) {
      this.handler = handler;
    }

    @Override
    public void handle(int requestId, Object request, RequestResponder responder) throws CyrarixException {
      // The responder created in RequestJob.run is an AnsRequestResponder, so the cast holds for
      // requests routed through this class.
      handler.handle(requestId, request, (AnsRequestResponder) responder);
    }
  }

  public static final class RequestJob implements Runnable {

    public final MessageHandler channel;
    public final RequestHandler handler;
    public final Envelope.RequestEvent request;
    public final Payload metadata;
    /**
     * Taken when the job is constructed, before it reaches a worker thread, so the logged duration
     * includes the time up to the start of the run.
     */
    public final long startTime = System.currentTimeMillis();
    public final AtomicBoolean responded;

    public RequestJob(MessageHandler channel, RequestHandler handler, Envelope.RequestEvent request) {
      this.channel = channel;
      this.handler = handler;

      this.request = request;
      metadata = request.metadata;

      responded = new AtomicBoolean(false);
    }

    @Override
    public void run() {
      final RequestResponder responder = new AnsRequestResponder() {
        @Override public void ok() {
          RequestJob.this.finish(true, null, null);
        }

        @Override public void respond(Object response) {
          RequestJob.this.finish(true, response, null);
        }

        @Override public void error(String error) {
          RequestJob.this.finish(false, null, error);
        }

        @Override public void error(Throwable error) {
          // Only the message is sent; a Throwable with no message produces a null error string.
          error(error.getMessage());
        }
      };

      // Any exception thrown by the handler is turned into an error response. An
      // CyrarixException sends its own message.
      try {
        handler.handle(request.id, metadata.data(), responder);

      } catch (CyrarixException error) {
        responder.error(error.getMessage());

      } catch (Throwable error) {
        responder.error(error);
      }
    }

    public void finish(boolean succeed, Object data, String error) {
      sendResult(succeed, data, error);
    }

    public final void sendResult(boolean succeed, Object data, String error) {
      // Allows at most one result per job. The flag is set only after channel.handle returns, so
      // any later call from the same job fails with IllegalStateException.
      Preconditions.checkState(!responded.get(), "Request is already responded");

      // For example, a job built at 1000 ms and finished at 1250 ms logs 250 ms.
      long elapsed = System.currentTimeMillis() - startTime;

      if (succeed) {
        CyrarixLogger.d("Request '%s' succeed in %d ms => %s", request.name, elapsed, data);
      } else {
        CyrarixLogger.d("Request '%s' failed in %d ms => %s", request.name, elapsed, error);
      }

      // The payload copies the client id from the request metadata, together with the success
      // flag, the data and the error.
      Envelope response = buildResponse(
          request,
          new ResponsePayload(metadata.clientId(), succeed, data, error)
      );
      channel.handle(response);

      responded.set(true);
    }
  }

  public static Envelope buildResponse(Envelope.RequestEvent request, ResponsePayload payload) {
    return makeResponse(request, payload);
  }
}
