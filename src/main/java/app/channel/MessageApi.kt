package app.channel

/** The host side of the instance manager that the Dart side calls. */
interface MessageApi {
  fun release(identifier: Long)

  fun clearAll()
}
