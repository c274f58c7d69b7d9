/*
 * Tests how the two reply handlers turn the Dart side's answer into a Kotlin Result: a one-element
 * list succeeds, a three-element list becomes a FlutterError with code, message and details, no
 * answer is a channel-error, and null for some types is a null-error.
 */
package app.channel

import app.messages.BasicMessageChannel
import app.messages.MessageHandler
import embedding.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChannelMessageHandlerTest {
  private val engine = FlutterEngine(RuntimeEnvironment.getApplication())
  private val codec = RegistrarHost(engine.binaryMessenger).messageCodec()

  /** Sends on channel "api"; the Dart side answers [reply] (not at all for "none"); gives what the callback got. */
  private fun call(reply: Any?, handler: ((Any?) -> Unit) -> MessageHandler): Result<*> {
    // Without a Dart handler the send gets no reply at all.
    if (reply != "none") BasicMessageChannel(engine.dartSide, "api", codec, null).setMessageHandler { _, answer -> answer.reply(reply) }
    var result: Any? = null
    // result is read straight after send, so the callback must run before send returns; if it
    // never ran, the cast of null throws.
    BasicMessageChannel(engine.binaryMessenger, "api", codec, null).send(listOf("arg"), handler { result = it })
    return result as Result<*>
  }

  private fun plain(reply: Any?) = call(reply) { ChannelMessageHandler(it, "api", 4) }

  private fun typed(reply: Any?, type: Int) = call(reply) { TypedChannelMessageHandler(it, "api", type) }

  @Test fun turnsADartValueIntoTheCallbacksValue() {
    assertEquals(Result.success(Unit), plain(listOf(null)))
    // Type 3 drops the sent value and gives Unit, while 11 passes the value through, null
    // included.
    assertEquals(Result.success(Unit), typed(listOf("ignored"), 3))
    assertEquals(Result.success("typed"), typed(listOf("typed"), 11))
    assertEquals(Result.success(null), typed(listOf(null), 11))
    // 15 and 19 pass a boolean and a list through, but refuse null, as the last test shows.
    assertEquals(Result.success(true), typed(listOf(true), 15))
    assertEquals(Result.success(listOf("a.txt", "b.txt")), typed(listOf(listOf("a.txt", "b.txt")), 19))
  }

  @Test fun turnsAnErrorTripleIntoAFailureWithItsDetails() {
    for (result in listOf(plain(listOf("denied", "no access", mapOf("path" to "/x"))),
        typed(listOf("denied", "no access", mapOf("path" to "/x")), 11))) {
      val error = result.exceptionOrNull() as FlutterError
      assertEquals(listOf("denied", "no access", mapOf("path" to "/x")), listOf(error.code, error.message, error.details))
    }
  }

  @Test fun turnsNoAnswerIntoAConnectionError() {
    for (result in listOf(plain("none"), typed("none", 15))) {
      val error = result.exceptionOrNull() as FlutterError
      // The message quotes the channel name.
      assertEquals(listOf("channel-error", "Unable to establish connection on channel: 'api'."), listOf(error.code, error.message))
    }
  }

  @Test fun turnsNullForARequiredResultIntoANullError() {
    // Where type 11 took null as a success, 15 and 19 fail with null-error.
    for (type in listOf(15, 19)) assertEquals("null-error", (typed(listOf(null), type).exceptionOrNull() as FlutterError).code)
  }
}
