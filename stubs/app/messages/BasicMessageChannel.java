// Stands for the Flutter engine's BasicMessageChannel: values sent to and from the Dart side through a
// binary messenger, encoded by a message codec.
package app.messages;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import plugin.BinaryMessenger;

public class BasicMessageChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec codec;
    private final Executor taskQueue;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec codec, Executor taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    public void send(Object message, MessageHandler callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : bytes -> callback.reply(codec.decodeMessage(bytes)));
    }

    public void setMessageHandler(ChannelHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (bytes, reply) -> {
            // A handler that throws is not caught in this stub; Flutter's channel logs the failure
            // and replies null.
            Runnable run = () -> handler.onMessage(codec.decodeMessage(bytes), value -> reply.reply(codec.encodeMessage(value)));
            if (taskQueue == null) run.run(); else taskQueue.execute(run);
        });
    }
}
