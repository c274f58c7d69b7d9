package com.cyrarix.sdk.codec;

import com.cyrarix.sdk.encryption.Cryptor;
import com.cyrarix.sdk.protocol.Envelope;
import com.cyrarix.sdk.protocol.MessageException;
import com.cyrarix.sdk.protocol.Packet;

/**
 * Encrypts outgoing packets by envelope type and decrypts incoming request payloads before handing
 * them to the inner codec.
 */
public final class EncryptingCodec implements Codec {

    public final Codec inner;
    public final Cryptor cryptor;

    public EncryptingCodec(Codec inner, Cryptor cryptor) {
        this.inner = inner;
        this.cryptor = cryptor;
    }

    @Override
    public Packet encode(Envelope envelope) throws MessageException {
        Packet innerPacket = inner.encode(envelope);
        if (envelope.getType() == 30) {
            // Type 30 is encrypted against the envelope's first id, so such envelopes need at
            // least one id.
            byte[] encrypted = cryptor.encryptResponsePayload(envelope.getIds()[0], innerPacket.data);
            return innerPacket.withData(encrypted);
        }
        else if (envelope.getType() == 31) {
            // Type 31 goes out unencrypted.
            return innerPacket;
        }
        else {
            byte[] encrypted = cryptor.encryptOutgoingData(innerPacket.data);
            return innerPacket.withData(encrypted);
        }
    }

    @Override
    public Envelope decode(Packet packet) throws MessageException {
        int type = packet.type;
        // Only types 20 through 29 pass this check.
        if (type / 10 != 2) {
            throw new MessageException("SDK-D does not support decryption");
        }

        // Type 21 skips decryption.
        if (type == 21) {
            return inner.decode(packet);
        }

        byte[] encrypted = packet.data;
        // Decryption is keyed by the packet's first id.
        byte[] decrypted = cryptor.decryptRequestPayload(packet.ids[0], encrypted);
        Packet decryptedPacket = packet.withData(decrypted);
        return inner.decode(decryptedPacket);
    }
}
