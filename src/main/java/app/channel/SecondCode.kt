package app.channel

/** The level of a console message; sent as its raw value. */
enum class SecondCode(private val raw: Int) {
  DEBUG(0),
  ERROR(1),
  LOG(2),
  TIP(3),
  WARNING(4),
  UNKNOWN(5);

  fun value(): Int = raw
}
