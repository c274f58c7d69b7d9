package app.channel

/** An error answered by, or sent to, the Dart side: its code, message and any details. */
class FlutterError(val code: String, override val message: String? = null, val details: Any? = null) : Throwable()
