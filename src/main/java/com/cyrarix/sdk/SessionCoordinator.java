/*
 * Runs the SDK's connection lifecycle as a state machine over ConnectionState, keeping status,
 * retry count and current session in one immutable SessionState that is replaced on each change.
 * Callers report outcomes such as a session started or failed, or a socket opened, closed or
 * failed, and setStatus turns each new status into SessionListener actions like starting a
 * session, opening the socket or scheduling a reconnect. Status changes run on the scheduler,
 * inline when already on the thread named cyrarix.session-coordinator. Reconnect delays come from
 * RetryDelayStrategy using the retry count, which grows on failures and resets once a session
 * starts or the socket connects.
 */
package com.cyrarix.sdk;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.common.RetryDelayStrategy;
import com.cyrarix.sdk.session.SessionInfo;
import com.cyrarix.sdk.session.SessionStartException;
import com.cyrarix.sdk.connection.ConnectionState;
import com.cyrarix.sdk.threading.NamedThreadFactory;
import com.cyrarix.sdk.threading.TaggedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SessionCoordinator {
    /**
     * Actions the coordinator asks for as the status changes, called from setStatus, runAndReset
     * or the delayed connect task, so an implementation runs on that executor's thread.
     */
    public interface SessionListener {
        void startSession(String token);

        void connectSocket(SessionInfo session);

        void sendOfflineBatches(int sessionId);

        void startChannel(long milliseconds);

        void pauseChannel();

        boolean isNetworkAvailable();

        void resetIds();

        void closeSocket();

        void clearChannel();

        void stopMonitors();
    }

    /**
     * Each with-method returns a copy with one field changed, so a change replaces the state
     * reference instead of mutating a shared object.
     */
    public static final class SessionState {
        public final ConnectionState status;
        public final int retries;
        public final SessionInfo session;

        public SessionState(ConnectionState status, int retries, SessionInfo session) {
            this.status = status;
            this.retries = retries;
            this.session = session;
        }

        public SessionState withRetries(int retries) {
            return new SessionState(status, retries, session);
        }

        public SessionState withSession(SessionInfo session) {
            return new SessionState(status, retries, session);
        }

        public SessionState withStatus(ConnectionState status) {
            return new SessionState(status, retries, session);
        }
    }

    public SessionState state = new SessionState(ConnectionState.DISABLED, 0, null);
    public final RetryDelayStrategy retryPolicy;
    public final ScheduledExecutorService scheduler;
    public SessionListener listener;

    /**
     * Default scheduler is a single-thread scheduled executor built from a named factory wrapped
     * in a tagged one; runOnCoordinatorThread compares the running thread's name with that same
     * string.
     */
    public SessionCoordinator(RetryDelayStrategy retryPolicy) {
        this(retryPolicy, Executors.newSingleThreadScheduledExecutor(
                new TaggedThreadFactory(
                        new NamedThreadFactory("cyrarix.session-coordinator"),
                        1203
                )
        ));
    }

    public SessionCoordinator(RetryDelayStrategy retryPolicy, ScheduledExecutorService scheduler) {
        this.retryPolicy = retryPolicy;
        this.scheduler = scheduler;
    }

    /**
     * When disabled, clears the channel and offline store, runs the given work, then requests
     * INITIAL, the one status DISABLED accepts; the work therefore finishes before any connect is
     * scheduled.
     */
    public void runAndReset(final Runnable runnable) {
        runOnCoordinatorThread(new Runnable() {
            @Override
            public void run() {
                // Only a disabled session is reset, so a start queued behind another does nothing.
                if (!isDisabled()) return;
                listener.clearChannel();
                runnable.run();
                setStatus(ConnectionState.INITIAL);
            }
        });
    }

    public SessionState getState() {
        return state;
    }

    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public int getSessionId() {
        return state.session != null ? state.session.id : 0;
    }

    public ConnectionState getStatus() {
        return state.status;
    }

    public void onSessionStarted(final SessionInfo session) {
        // Runs on the coordinator thread, as setStatus does, so the state is replaced by one thread
        // only.
        runOnCoordinatorThread(new Runnable() {
            @Override
            public void run() {
                // A first session, when none is held yet, leaves ids alone; a later session with a
                // different id resets the id generator, e.g. held id 7 and new id 9 calls
                // resetIds, while the same id keeps them.
                if (state.session != null && getSessionId() != session.id) {
                    listener.resetIds();
                }

                state = state.withSession(session);
                setStatus(ConnectionState.STARTED);
            }
        });
    }

    /**
     * Only a socket that was connected or connecting becomes SOCKET_DISCONNECTED and a counted
     * retry; a close reported in INITIAL, STARTED or STARTING is ignored, so it starts no second
     * reconnect.
     */
    public void onSocketDisconnected(Throwable throwable) {
        CyrarixLogger.e("onSocketDisconnected: %s", throwable);
        CyrarixLogger.d(throwable);

        boolean isConnected = currentStatus() == ConnectionState.SOCKET_CONNECTED;
        boolean isConnecting = currentStatus() == ConnectionState.SOCKET_CONNECTING;

        if (isConnected || isConnecting) {
            setStatus(ConnectionState.SOCKET_DISCONNECTED);
        }
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public boolean isDisabled() {
        return state.status == ConnectionState.DISABLED;
    }

    public void onSocketConnectionFailed(Exception e) {
        CyrarixLogger.e("onSocketConnectionFailed: %s", e);
        setStatus(ConnectionState.SOCKET_CONNECTING_FAILED);
    }

    public void onSessionStartFailed(Exception e) {
        CyrarixLogger.e("onSessionStartFailed: %s", e);
        onStartFailed();
    }

    /**
     * Listed error types disable the coordinator until runAndReset; only unlisted types go through
     * START_FAILED and are retried.
     */
    public void onSessionException(SessionStartException exception) {
        switch (exception.errorType) {
            case APP_LOCKED:
                CyrarixLogger.i("Application was locked");
                setDisabled();
                break;
            case APP_NOT_FOUND:
                CyrarixLogger.i("Application doesn't exist. Maybe your API KEY is invalid");
                setDisabled();
                break;
            case INVALID_PARAMS:
                CyrarixLogger.i("Attempt to start session with invalid arguments");
                setDisabled();
                break;
            case BILLING_REQUIRED:
                CyrarixLogger.i("You have run out your traffic limits. You can buy additional traffic on CyraRix web");
                setDisabled();
                break;
            case PLATFORM_MISMATCH:
                CyrarixLogger.i("Current API KEY relates to another platform");
                setDisabled();
                break;
            case ENCRYPTION_REQUIRED:
            case MISSING_SDK_PUBLIC_KEY:
                CyrarixLogger.i("Current application has enabled encryption. You should specify public key");
                setDisabled();
                break;
            default:
                CyrarixLogger.i("Session start failed. %s", exception.errorType);
                onStartFailed();
        }
    }

    public void onInternalError(Throwable throwable) {
        CyrarixLogger.d("Internal error");
        CyrarixLogger.d(throwable);
        setDisabled();
    }

    public boolean isSocketConnected() {
        return currentStatus() == ConnectionState.SOCKET_CONNECTED;
    }

    public void disable() {
        setStatus(ConnectionState.DISABLED);
    }

    public void onSocketConnected() {
        setStatus(ConnectionState.SOCKET_CONNECTED);
    }

    public void onSocketConnecting() {
        setStatus(ConnectionState.SOCKET_CONNECTING);
    }

    /**
     * The delay is picked from the retry count at scheduling time, e.g. delayFor(0) on the first
     * start. When it fires, the task enters TRYING_TO_CONNECT, then STARTING if the network is up,
     * or INITIAL otherwise, which schedules again.
     */
    public void scheduleConnect() {
        long delay = retryPolicy.delayFor(state.retries);
        CyrarixLogger.d("schedule connect task in %s (%s)", delay, state.retries);

        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                setStatus(ConnectionState.TRYING_TO_CONNECT);

                if (!listener.isNetworkAvailable()) {
                    setStatus(ConnectionState.INITIAL);
                } else {
                    setStatus(ConnectionState.STARTING);
                }
            }
        }, delay, TimeUnit.MILLISECONDS); // schedule reconnect
    }

    public void incrementRetryCount() {
        state = state.withRetries(state.retries + 1);
    }

    public void resetRetryCount() {
        state = state.withRetries(0);
    }

    public void onStartFailed() {
        setStatus(ConnectionState.START_FAILED);
    }

    /**
     * Nested setStatus calls made inside this switch run inline on the coordinator thread, so the
     * nested transition completes before the rest of its case runs.
     */
    public void setStatus(final ConnectionState status) {
        runOnCoordinatorThread(new Runnable() {
            @Override
            public void run() {
                if (currentStatus() == status) return;
                // Once disabled, only a transition back to INITIAL is accepted
                if (currentStatus() == ConnectionState.DISABLED && status != ConnectionState.INITIAL)
                    return;

                state = state.withStatus(status);
                CyrarixLogger.d("STATE:%s", currentStatus().name());

                switch (currentStatus()) {
                    // Raises a count of 0 to 1 so the first delayed attempt counts as a retry; a
                    // count of 3 stays 3.
                    case TRYING_TO_CONNECT: {
                        if (state.retries == 0) {
                            incrementRetryCount();
                        }

                        break;
                    }
                    // Each entry closes any socket, restarts the channel and schedules one connect
                    // attempt; until connected, batches reaching SessionHost.accept go to the
                    // offline store.
                    case INITIAL:
                        listener.closeSocket();
                        listener.startChannel(500L);
                        scheduleConnect();
                        break;

                    // Run inline, INITIAL, including the delay lookup in scheduleConnect, finishes
                    // before this increment; e.g. retries 2 schedules delayFor(2) and leaves
                    // retries 3.
                    case START_FAILED:
                        setStatus(ConnectionState.INITIAL);
                        incrementRetryCount();
                        break;

                    case DISABLED:
                        listener.closeSocket();
                        listener.pauseChannel();
                        listener.stopMonitors();
                        break;
                    // Here the count rises before INITIAL, so the delay uses the new value; a drop
                    // with retries 0 gives retries 1 and delayFor(1).
                    case SOCKET_DISCONNECTED:
                        incrementRetryCount();
                        setStatus(ConnectionState.INITIAL);
                        break;

                    case SOCKET_CONNECTING:
                        // do nothing
                        break;
                    case SOCKET_CONNECTING_FAILED:
                        setStatus(ConnectionState.SOCKET_DISCONNECTED);
                        break;
                    // The channel is paused while stored batches are sent for the current session
                    // id, then restarted; a successful connect clears the retry count.
                    case SOCKET_CONNECTED:
                        resetRetryCount();
                        listener.pauseChannel();
                        listener.sendOfflineBatches(getSessionId());
                        listener.startChannel(500L);
                        break;
                    case STARTED:
                        listener.closeSocket();
                        resetRetryCount();
                        listener.connectSocket(state.session);
                        break;
                    // Starts the session on this thread through the listener, passing the held
                    // session's connectionToken, or null when no session was ever started.
                    case STARTING: {
                        listener.closeSocket();

                        String token = state.session != null ?
                                state.session.connectionToken :
                                null;

                        listener.startSession(token);
                        break;
                    }
                    default:
                        CyrarixLogger.e("Not handled state: %s", state.status.name());
                }
            }
        });

    }

    public void setDisabled() {
        setStatus(ConnectionState.DISABLED);
    }

    public ConnectionState currentStatus() {
        return state.status;
    }

    /**
     * The name test ignores case but must match the whole name; a scheduler whose threads are
     * named otherwise gets every call queued, nested ones included.
     */
    public void runOnCoordinatorThread(Runnable runnable) {
        // Run inline when already on the coordinator thread, otherwise hand over to it
        if (Thread.currentThread().getName().equalsIgnoreCase("cyrarix.session-coordinator")) {
            runnable.run();
        } else {
            scheduler.execute(runnable);
        }
    }


}
