/*
 * Robolectric tests that play the Dart side of a Flutter engine, sending on channels and recording
 * every reply: one drives the registrar's instance-manager handlers against its view registry, the
 * other installs a throwing MessageApi and checks the error replies.
 */
package app.channel

import app.messages.BasicMessageChannel
import embedding.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiMessageHandlerTest {
  private val engine = FlutterEngine(RuntimeEnvironment.getApplication())
  private val registrar = RegistrarHost(engine.binaryMessenger)
  private val replies = mutableListOf<Any?>()

  /**
   * Sends from the Dart side with the registrar's codec; the checks after each send rely on its
   * reply being recorded before send returns.
   */
  private fun dartSends(channel: String, message: Any?) =
      BasicMessageChannel(engine.dartSide, channel, registrar.messageCodec(), null).send(message) { replies.add(it) }

  @Test fun releasesOneInstanceThenClearsAll() {
    registrar.setUp()
    val registry = registrar.viewRegistry()
    val first = Any()
    val second = Any()
    val prefix = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager."
    // idOf registers first and gives the id this message releases; second, registered afterwards,
    // is left for clear to remove.
    dartSends(prefix + "removeStrongReference", listOf(registry.idOf(first)))
    registry.idOf(second)
    assertFalse(registry.contains(first))
    assertTrue(registry.contains(second))
    dartSends(prefix + "clear", null)
    assertFalse(registry.contains(second))
    // Each successful handler replies with a list holding only null.
    assertEquals(listOf(listOf(null), listOf(null)), replies)
  }

  @Test fun repliesTheErrorListWhenTheApiThrows() {
    val api = object : MessageApi {
      override fun release(identifier: Long) = throw IllegalStateException("no instance $identifier")
      override fun clearAll() = throw UnsupportedOperationException()
    }
    // The replies below show selector 0 routes this channel to release and 1 to clearAll.
    PigeonUtils.setUpMessageHandler(api, 0, BasicMessageChannel(engine.binaryMessenger, "release", registrar.messageCodec(), null))
    PigeonUtils.setUpMessageHandler(api, 1, BasicMessageChannel(engine.binaryMessenger, "clear", registrar.messageCodec(), null))
    dartSends("release", listOf(7L))
    dartSends("clear", null)
    // An error reply starts with the exception's simple class name, then its toString; later
    // entries are not checked.
    assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: no instance 7"), (replies[0] as List<*>).take(2))
    assertEquals("UnsupportedOperationException", (replies[1] as List<*>)[0])
  }
}
