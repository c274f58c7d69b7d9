package app.errors

import app.channel.FlutterError

/**
 * Error shapes of the channel glue: a failed [Result] for a callback, or the `[code, message, details]`
 * list that goes back to the Dart side as a reply.
 */
object ErrorWrapper {
  fun wrap(error: Throwable): Any = Result.failure<Any?>(error)

  fun createError(channelName: String) =
      FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")

  fun fromList(list: List<*>): Any = wrap(FlutterError(list[0] as String, list[1] as String, list[2]))

  fun fromThrowable(exception: Throwable): List<Any?> =
      if (exception is FlutterError) listOf(exception.code, exception.message, exception.details)
      else listOf(exception.javaClass.simpleName, exception.toString(),
          "Cause: " + exception.cause + ", Stacktrace: " + exception.stackTraceToString())
}
