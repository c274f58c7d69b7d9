package app.channel

import app.errors.ErrorWrapper
import app.messages.ChannelHandler
import app.messages.MessageHandler

class ApiMessageHandler(val handler: MessageApi, val kind: Int) : ChannelHandler {
  override fun onMessage(message: Any?, reply: MessageHandler) {
    when (kind) {
      0 -> {
        val args = message as List<Any?>
        val identifierArg = args[0] as Long
        // A handler failure becomes an error list, so a reply is always sent. Success replies with
        // a one-element list holding null.
        val wrapped: List<Any?> = try {
            handler.release(identifierArg)
            listOf<Any?>(null)
          } catch (exception: Throwable) {
            ErrorWrapper.fromThrowable(exception)
          }
        reply.reply(wrapped)
      }
      else -> {
        val wrapped: List<Any?> = try {
            handler.clearAll()
            listOf<Any?>(null)
          } catch (exception: Throwable) {
            ErrorWrapper.fromThrowable(exception)
          }
        reply.reply(wrapped)
      }
    }
  }
}
