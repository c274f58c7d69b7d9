/*
 * Links monitors to the server: monitors get a shared event dispatcher and request router, their
 * events reach routeEvent, channel events are batched by an in-memory queue and handed to accept,
 * and other envelopes go straight to the socket. As the coordinator's listener it carries out each
 * status action, such as closing or opening the WebSocket, starting a session, pausing the channel
 * or draining offline batches, and as the socket's listener it reports opens, closes and errors
 * back. Batches made while not connected are saved to the EventStore and sent after the next
 * connect. Incoming requests are routed to monitor handlers, and foreground changes start monitors
 * or disable the session.
 */
package com.cyrarix.sdk;

import android.content.Context;

import com.cyrarix.sdk.cache.CacheStorage;
import com.cyrarix.sdk.cache.CacheStorageFactory;
import com.cyrarix.sdk.codec.Codec;
import com.cyrarix.sdk.connectivity.ConnectivityChecker;
import com.cyrarix.sdk.core.requestrouter.RequestRouter;
import com.cyrarix.sdk.core.requestrouter.RequestRouterFactory;
import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.db.EventStore;
import com.cyrarix.sdk.db.PacketRecord;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.dispatch.EventDispatcher;
import com.cyrarix.sdk.common.ForegroundTracker;
import com.cyrarix.sdk.common.ForegroundTrackerFactory;
import com.cyrarix.sdk.session.SessionInfo;
import com.cyrarix.sdk.protocol.IdGenerator;
import com.cyrarix.sdk.protocol.MessageException;
import com.cyrarix.sdk.protocol.Packet;
import com.cyrarix.sdk.queue.InMemoryQueue;
import com.cyrarix.sdk.report.ErrorReporter;
import com.cyrarix.sdk.sampling.MonitorRegistry;
import com.cyrarix.sdk.sampling.ScheduledMonitorRegistry;
import com.cyrarix.sdk.session.SessionStartException;
import com.cyrarix.sdk.session.SessionStarter;
import com.cyrarix.sdk.session.SessionUrls;
import com.cyrarix.sdk.connection.ConnectionState;
import com.cyrarix.sdk.websocket.MessageHandler;
import com.cyrarix.sdk.websocket.WebSocketClient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class SessionHost implements SessionCoordinator.SessionListener, InMemoryQueue.Consumer, WebSocketClient.Listener {
    public final List<Monitor> monitors = new ArrayList<>();

    public final ConnectivityChecker networkState;
    public final EventStore offlineBatches;
    public final WebSocketClient socketClient;
    public final SessionStarter sessionApi;
    public final boolean collectInBackground;
    public final RequestRouter requestRouter;
    public final InMemoryQueue channel;
    public final CacheStorageFactory cacheFactory;
    public final SessionCoordinator sessionCoordinator;
    public final Codec messageConverter;
    public final IdGenerator idGenerator;
    public final SessionReadyListener sessionReadyListener;
    public final ForegroundTracker foregroundTracker;

    /**
     * Set only by enterBackground and enterForeground; while it is true the tracker's automatic
     * foreground and background callbacks do nothing.
     */
    public boolean inBackground;
    public final ErrorReporter errorReporter;

    /**
     * Sink for outgoing envelopes from the monitors' dispatcher and the request router; routeEvent
     * picks batching or direct sending.
     */
    public final MessageHandler eventListener = new MessageHandler() {
        @Override
        public void handle(Envelope envelope) {
            routeEvent(envelope);
        }
    };

    public final ForegroundTracker.ForegroundListener lifecycleListener = new ForegroundTracker.ForegroundListener() {
        @Override
        public void onForeground() {
            if (inBackground) return;
            startMonitors();
        }

        @Override
        public void onBackground() {
            if (inBackground) return;
            stopSession();
        }
    };

    public SessionHost(boolean collectInBackground,
                SessionStarter sessionApi,
                WebSocketClient socketClient,
                ConnectivityChecker networkState,
                EventStore offlineBatches,
                RequestRouterFactory requestRouterFactory,
                CacheStorageFactory cacheFactory,
                SessionCoordinator sessionCoordinator,
                ErrorReporter errorReporter,
                Codec messageConverter,
                IdGenerator idGenerator,
                ForegroundTrackerFactory foregroundTrackerFactory,
                SessionReadyListener sessionReadyListener) {
        this.collectInBackground = collectInBackground;
        this.sessionApi = sessionApi;
        this.socketClient = socketClient;
        this.socketClient.setHandler(this);

        this.networkState = networkState;
        this.offlineBatches = offlineBatches;

        this.requestRouter = requestRouterFactory.createRequestRouter(eventListener);

        this.cacheFactory = cacheFactory;
        this.sessionCoordinator = sessionCoordinator;
        this.sessionCoordinator.setListener(this);
        this.messageConverter = messageConverter;
        this.idGenerator = idGenerator;
        this.sessionReadyListener = sessionReadyListener;

        this.foregroundTracker = foregroundTrackerFactory.createTracker(lifecycleListener);
        this.errorReporter = errorReporter;
        // The channel is given the coordinator's scheduler and this host as the consumer of its
        // batches.
        this.channel = new InMemoryQueue(sessionCoordinator.getScheduler(), this);
    }

    /**
     * Empties both the in-memory queue and the persisted offline store, so batches from before a
     * restart are dropped rather than sent.
     */
    @Override
    public void clearChannel() {
        channel.clear();
        offlineBatches.clear();
    }

    @Override
    public void closeSocket() {
        socketClient.close();
    }

    @Override
    public void onOpen() {
        sessionCoordinator.onSocketConnected();
    }

    @Override
    public void onClosed() {
        sessionCoordinator.onSocketDisconnected(new IOException("Socket closed"));
    }

    @Override
    public void stopMonitors() {
        for (Monitor monitor : monitors) {
            monitor.stop();
        }
    }

    public void startMonitors() {
        // Monitors are started only from the DISABLED state, checked by runAndReset on the
        // coordinator thread, which then clears pending batches and leaves DISABLED through
        // INITIAL, which begins connecting.
        sessionCoordinator.runAndReset(new Runnable() {
            @Override
            public void run() {
                for (Monitor monitor : monitors) {
                    monitor.start();
                }
            }
        });
    }

    public void stopSession() {
        sessionCoordinator.disable();
    }

    public SessionInfo getSession() {
        return sessionCoordinator.getState().session;
    }

    public int getSessionId() {
        return sessionCoordinator.getSessionId();
    }

    public ConnectionState getStatus() {
        return sessionCoordinator.getStatus();
    }

    public boolean isRunning() {
        return !sessionCoordinator.isDisabled();
    }

    public void enterForeground() {
        inBackground = false;

        startMonitors();
    }

    /**
     * Sets the flag first so later automatic callbacks are ignored until enterForeground, then
     * disables the session, which stops socket, channel and monitors.
     */
    public void enterBackground() {
        inBackground = true;

        stopSession();
    }

    /**
     * Injects dependencies, then sets up and starts each monitor on the coordinator thread; a
     * monitor joins the monitors list only when setup and start both succeed, and one that throws
     * is logged and skipped. The work runs only while the coordinator is DISABLED, as it is at
     * first; otherwise no monitor is added.
     */
    public void setupMonitors(Context context, List<Monitor> monitors) {
        initializeMonitors(context, monitors);

        if (!collectInBackground) {
            foregroundTracker.scheduleStop();
        }

        sessionCoordinator.runAndReset(new Runnable() {
            @Override
            public void run() {
                for (Monitor monitor : monitors) {
                    try {
                        monitor.setup();
                        monitor.start();
                        SessionHost.this.monitors.add(monitor);
                    } catch (Throwable throwable) {
                        CyrarixLogger.e(throwable);
                    }
                }
            }
        });
    }

    /**
     * All monitors share one EventDispatcher, so their events all reach routeEvent; each gets its
     * own cache keyed by its id and its own registry. A failure for one is logged and the loop
     * continues.
     */
    public void initializeMonitors(Context context, List<Monitor> monitors) {
        EventDispatcher eventDispatcher = new EventDispatcher(eventListener);

        for (Monitor monitor : monitors) {
            try {
                CacheStorage cache = cacheFactory.create(monitor.getId());
                MonitorRegistry scheduler = new ScheduledMonitorRegistry(eventDispatcher);
                monitor.initialize(context, requestRouter, eventDispatcher, scheduler, cache);
            } catch (Throwable throwable) {
                CyrarixLogger.e(throwable);
            }
        }
    }

    /**
     * Non-channel envelopes are encoded and sent at once; an encoding failure is logged and the
     * envelope is not sent.
     */
    public void sendEventToSocket(Envelope event) {
        try {
            Packet message = messageConverter.encode(event);
            socketClient.send(message);
        } catch (MessageException e) {
            CyrarixLogger.d(e);
        }
    }

    /**
     * Called when a newly started session has a different id, so sequence ids then come from a
     * reset generator.
     */
    @Override
    public void resetIds() {
        idGenerator.reset();
    }

    @Override
    public void pauseChannel() {
        channel.stop();
    }

    @Override
    public void sendOfflineBatches(int sessionId) {
        // Loops until the store reports no packets left or a fetch fails. Each stored record goes
        // out as its own packet.
        offlineBatches.attachSession(sessionId);

        while (offlineBatches.hasPackets()) {
            List<PacketRecord> packets = offlineBatches.fetchPackets(sessionId);
            // A failed fetch gives an empty list; the rows then stay for the next connect.
            if (packets.isEmpty()) break;
            for (PacketRecord item : packets) {
                CyrarixLogger.d(
                        "Send offline batch: startId:%d, endId:%d, size:%d",
                        item.startSequenceId, item.endSequenceId, item.packet.length
                );
                socketClient.send(new Packet(item));
            }
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return networkState.isConnected();
    }

    /**
     * Runs during STARTING. Success stores the session before the ready listener is told; a
     * ConnectException leads to START_FAILED and a retry, a SessionStartException is judged by its
     * error type, and any other throwable disables the session and is reported.
     */
    @Override
    public void startSession(String token) {
        CyrarixLogger.d("Starting session");

        try {
            SessionInfo session = sessionApi.startSession(token);
            sessionCoordinator.onSessionStarted(session);
            sessionReadyListener.onSessionReady(session);
        } catch (ConnectException e) {
            sessionCoordinator.onSessionStartFailed(e);
        } catch (SessionStartException e) {
            sessionCoordinator.onSessionException(e);
        } catch (Throwable throwable) {
            sessionCoordinator.onInternalError(throwable);
            errorReporter.reportError(throwable);
        }
    }

    /**
     * SOCKET_CONNECTING is set first so a close or error during the connect counts as a drop; a
     * failure building the URI or connecting goes to SOCKET_CONNECTING_FAILED and then a counted
     * retry.
     */
    @Override
    public void connectSocket(SessionInfo session) {
        sessionCoordinator.onSocketConnecting();
        try {
            URI uri = SessionUrls.createConnectionUri(session);
            socketClient.connect(uri);
        } catch (Exception e) {
            sessionCoordinator.onSocketConnectionFailed(e);
        }
    }


    @Override
    public void startChannel(long milliseconds) {
        channel.start(milliseconds);
    }

    public void routeEvent(Envelope event) {
        // Channel events are batched by the queue, everything else goes straight to the socket
        if (event instanceof Envelope.ChannelEvent) {
            channel.add((Envelope.ChannelEvent) event);
        } else {
            sendEventToSocket(event);
        }
    }

    /**
     * Errors and closes are handled alike: both report a disconnect, which acts only while
     * connected or connecting.
     */
    @Override
    public void onError(Throwable throwable) {
        sessionCoordinator.onSocketDisconnected(throwable);
    }

    /**
     * Only RequestEvent envelopes are acted on, through the request router; other decoded types
     * are ignored and decode failures are logged.
     */
    @Override
    public void onMessage(Packet packet) {
        try {
            Envelope envelope = messageConverter.decode(packet);

            if (envelope instanceof Envelope.RequestEvent) {
                Envelope.RequestEvent request = (Envelope.RequestEvent) envelope;
                requestRouter.routeRequest(request);
            }
        } catch (MessageException e) {
            CyrarixLogger.e(e);
        }
    }

    /**
     * Each batch takes the next sequence id and is encoded once; while connected it is sent now,
     * otherwise stored as a record whose start and end ids are both that id, tagged with the
     * current session id, 0 if none. Encoding or storing failures are logged, and the batch is
     * then neither sent nor stored.
     */
    @Override
    public void accept(List<Envelope.ChannelEvent> events) {
        try {
            int sequenceId = idGenerator.nextId();
            Packet newPacket = messageConverter.encode(new Envelope.BatchEvent(sequenceId, events));

            if (sessionCoordinator.isSocketConnected()) {
                socketClient.send(newPacket);
            } else {
                offlineBatches.save(new PacketRecord(
                        sequenceId,
                        sequenceId,
                        sessionCoordinator.getSessionId(),
                        newPacket.originalPayloadSize,
                        newPacket.compressionType,
                        newPacket.data));
            }
        } catch (MessageException e) {
            CyrarixLogger.d(e);
        } catch (Exception e) {
            CyrarixLogger.d(e);
        }
    }

    public interface SessionReadyListener {
        void onSessionReady(SessionInfo sessionInfo);
    }
}
