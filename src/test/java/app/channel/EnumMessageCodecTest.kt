/*
 * Checks that the shared codec's encode and decode round-trip both enum types, mixed with a string
 * and a long, into an equal list.
 */
package app.channel

import app.messages.MessageCodec
import org.junit.Assert.assertEquals
import org.junit.Test

class EnumMessageCodecTest {
  @Test fun encodesAndDecodesBothEnums() {
    val codec = CodecFactory.instance() as MessageCodec
    val values = listOf(FirstCode.SAVE, SecondCode.WARNING, "other", 3L)
    assertEquals(values, codec.decodeMessage(codec.encodeMessage(values)))
  }
}
