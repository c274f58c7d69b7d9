/*
 * Callbacks through which a RawSocket reports opening, failures and incoming binary frames.
 */
package com.cyrarix.sdk.socket;

import java.nio.ByteBuffer;

public interface RawSocketListener {
    void onOpen();

    void onFailure(Throwable throwable);

    void onBinaryMessage(ByteBuffer buffer);
}
