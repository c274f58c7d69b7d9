// Stands for the Flutter engine's BasicMessageChannel.Reply: the answer to one message.
package app.messages;

public interface MessageHandler {
    void reply(Object reply);
}
