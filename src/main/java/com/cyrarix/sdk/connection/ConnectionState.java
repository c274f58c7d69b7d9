package com.cyrarix.sdk.connection;

public enum ConnectionState {
    DISABLED,

    INITIAL,

    TRYING_TO_CONNECT,

    STARTING,

    STARTED,

    START_FAILED,

    SOCKET_CONNECTING,

    /**
     * Failure connecting sockets
     */
    SOCKET_CONNECTING_FAILED,

    /**
     * Sockets are connected
     */
    SOCKET_CONNECTED,

    /**
     * Sockets are disconnected.
     */
    SOCKET_DISCONNECTED;

    /**
     *
     * List of  all available states
     */
    public static ConnectionState[] allStates() {
        // The constants are listed by hand, so a new constant must also be added here or
        // allStates() callers will not see it.
        return new ConnectionState[]{DISABLED, INITIAL, TRYING_TO_CONNECT, STARTING, STARTED, START_FAILED, SOCKET_CONNECTING, SOCKET_CONNECTING_FAILED, SOCKET_CONNECTED, SOCKET_DISCONNECTED};
    }
}
