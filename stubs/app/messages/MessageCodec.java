// Stands for the Flutter engine's MessageCodec: a value to bytes and back.
package app.messages;

import java.nio.ByteBuffer;

public interface MessageCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
