package app.channel

internal class CodecFactory : () -> Any? {
  companion object {
    @JvmField
    val instance = CodecFactory()
  }

  /**
   * Each call builds a new EnumMessageCodec; none is cached.
   */
  public override fun invoke(): Any? {
    return EnumMessageCodec()
  }
}
