package com.cyrarix.sdk.codec;

import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.MessageException;
import com.cyrarix.sdk.protocol.Packet;

/**
 * Converts envelopes to wire packets and back; implementations can wrap another codec as a layer.
 */
public interface Codec {
    Packet encode(Envelope envelope) throws MessageException;

    Envelope decode(Packet packet) throws MessageException;
}
