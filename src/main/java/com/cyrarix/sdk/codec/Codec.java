package com.cyrarix.sdk.codec;

import com.cyrarix.sdk.envelope.Envelope;
import com.cyrarix.sdk.packet.MessageException;
import com.cyrarix.sdk.packet.Packet;

/**
 * Converts envelopes to wire packets and back; implementations can wrap another codec as a layer.
 */
public interface Codec {
    Packet encode(Envelope envelope) throws MessageException;

    Envelope decode(Packet packet) throws MessageException;
}
