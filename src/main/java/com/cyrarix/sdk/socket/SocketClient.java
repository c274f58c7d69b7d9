/*
 * Implements WebSocketClient on top of a RawSocket made by SocketFactory, converting Packets to
 * and from bytes with a PacketCodec. Outgoing packets are encoded and written only while the
 * connection is open. Incoming binary frames arrive on rawListener, are decoded and go to the
 * current WebSocketListener, and open and failure events are forwarded the same way.
 */
package com.cyrarix.sdk.socket;

import com.cyrarix.sdk.core.util.CyrarixLogger;
import com.cyrarix.sdk.protocol.Packet;
import com.cyrarix.sdk.protocol.PacketCodec;

import java.net.URI;
import java.nio.ByteBuffer;

public final class SocketClient implements WebSocketClient {

    public final PacketCodec codec;
    public final SocketFactory factory;
    /**
     * May be null or swapped at any time; each callback checks it before forwarding.
     */
    public WebSocketListener listener;

    /**
     * Null until connect; each connect replaces it with a new socket.
     */
    public RawSocket connection;

    public final RawSocketListener rawListener = new RawSocketListener() {

        @Override
        public void onOpen() {
            if (listener != null) {
                listener.onOpen();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            if (listener != null) {
                listener.onError(throwable);
            }
        }

        @Override
        public void onBinaryMessage(ByteBuffer buffer) {
            if (listener != null) {
                // A frame that fails to decode reaches onMessage as null.
                listener.onMessage(decodePacket(buffer));
            }
        }
    };

    public SocketClient(PacketCodec codec, SocketFactory factory) {
        this.codec = codec;
        this.factory = factory;
    }

    /**
     * A null packet throws; a codec failure is logged and returns null, which sendPacket treats as
     * nothing to send.
     */
    public final byte[] encodePacket(Packet packet) {
        if (packet == null) {
            throw new NullPointerException("packet can't be null");
        }
        try {
            return codec.encode(packet);
        } catch (Exception e) {
            CyrarixLogger.e("Failed to encode packet: %s", e);
        }
        return null;
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public void connect(URI uri) {
        // Open events go to whichever listener is set when they fire, so a listener set after that
        // point misses them.
        connection = factory.createConnection(uri, rawListener);
        connection.open();
    }

    @Override
    public void sendPacket(Packet packet) {
        // While unconnected or closed, the packet is dropped with an error log.
        if (connection != null && connection.isOpen()) {
            byte[] bytes = encodePacket(packet);
            if (bytes != null) {
                // This reads packet.data and packet.originalPayloadSize, so a packet whose data is null
                // would throw here.
                CyrarixLogger.d("Sending packet: type=%d, size=%d, compressedSize=%d, packetSize=%d", packet.type, packet.originalPayloadSize, packet.data.length, bytes.length);
                connection.sendBytes(bytes);
            }
        } else {
            CyrarixLogger.e("Sending failed: client is closed");
        }
    }

    @Override
    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    public final Packet decodeBytes(byte[] bytes) {
        try {
            return codec.decode(bytes);
        } catch (Exception e) {
            CyrarixLogger.e("Failed to decode packet: %s", e);
        }
        return null;
    }

    public final Packet decodePacket(ByteBuffer byteBuffer) {
        // Copies only the remaining bytes and leaves the buffer's position at its limit.
        byte[] packet = new byte[byteBuffer.remaining()];
        byteBuffer.get(packet);
        return decodeBytes(packet);
    }
}
