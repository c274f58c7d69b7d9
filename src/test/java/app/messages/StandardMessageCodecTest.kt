package app.messages

import java.math.BigInteger
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class StandardMessageCodecTest {
  private val codec = StandardMessageCodec.INSTANCE

  private fun bytes(buffer: ByteBuffer) = ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) }

  @Test fun writesTheStandardLayout() {
    // list of 2, string "a", then a double aligned to 8 bytes, little-endian
    val expected = byteArrayOf(12, 2, 7, 1, 97, 6, 0, 0) + ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putDouble(1.5).array()
    assertArrayEquals(expected, bytes(codec.encodeMessage(listOf("a", 1.5))))
  }

  @Test fun roundTripsEveryValueType() {
    val long = "é".repeat(200)
    val values = listOf(null, true, false, 7, 1L shl 40, BigInteger("123456789012345678901234567890"), 2.5,
        "text", long, listOf(1, "x", listOf(null)), mapOf("k" to 1, 2 to listOf(3L)))
    assertEquals(values, codec.decodeMessage(codec.encodeMessage(values)))

    val arrays = listOf(byteArrayOf(1, -2), ByteArray(70000) { it.toByte() }, intArrayOf(1, -1),
        longArrayOf(Long.MAX_VALUE), doubleArrayOf(0.5, -1.0), floatArrayOf(1.25f))
    val decoded = codec.decodeMessage(codec.encodeMessage(listOf("a") + arrays)) as List<*>
    assertArrayEquals(arrays[0] as ByteArray, decoded[1] as ByteArray)
    assertArrayEquals(arrays[1] as ByteArray, decoded[2] as ByteArray)
    assertArrayEquals(arrays[2] as IntArray, decoded[3] as IntArray)
    assertArrayEquals(arrays[3] as LongArray, decoded[4] as LongArray)
    assertArrayEquals(arrays[4] as DoubleArray, decoded[5] as DoubleArray, 0.0)
    assertArrayEquals(arrays[5] as FloatArray, decoded[6] as FloatArray, 0f)
  }
}
