package app.channel

import app.messages.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

internal class EnumMessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    // Bytes 129 and 130 written below read back as signed -127 and -126. An unknown raw value
    // decodes to null rather than throwing.
    when (type) {
      (-127).toByte() -> return (readValue(buffer) as Long?)?.let { raw ->
          FirstCode.values().firstOrNull { it.value() == raw.toInt() }
        }
      (-126).toByte() -> return (readValue(buffer) as Long?)?.let { raw ->
          SecondCode.values().firstOrNull { it.value() == raw.toInt() }
        }
      else -> return super.readValueOfType(type, buffer)
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is FirstCode -> {
        // This tag must stay paired with the -127 branch in readValueOfType.
        stream.write(129)
        writeValue(stream, value.value().toLong())
      }
      is SecondCode -> {
        stream.write(130)
        writeValue(stream, value.value().toLong())
      }
      else -> super.writeValue(stream, value)
    }
  }
}
