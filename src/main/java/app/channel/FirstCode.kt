package app.channel

/** How a file chooser picks files; sent as its raw value. */
enum class FirstCode(private val raw: Int) {
  OPEN(0),
  OPEN_MULTIPLE(1),
  SAVE(2),
  UNKNOWN(3);

  fun value(): Int = raw
}
