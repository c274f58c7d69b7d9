// Stands for the Flutter engine's DartMessenger: one end of the message pipe between the platform
// side and the Dart side. A message sent on one end goes to the handler set on the other end for
// that channel; with no handler there, the sender gets an empty reply.
package embedding;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import plugin.BinaryMessenger;

final class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    DartMessenger peer;

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = peer.handlers.get(channel);
        BinaryReply reply = callback == null ? bytes -> { } : callback;
        if (handler == null) reply.reply(null);
        else handler.onMessage(message, reply);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }
}
