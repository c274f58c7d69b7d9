// Stands for the Flutter engine's BasicMessageChannel.MessageHandler: answers messages on a channel.
package app.messages;

public interface ChannelHandler {
    void onMessage(Object message, MessageHandler reply);
}
