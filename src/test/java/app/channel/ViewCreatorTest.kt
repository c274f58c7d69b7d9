/*
 * Tests ViewCreator.newInstance, which announces a native View to the Dart side on the
 * pigeon_newInstance channel, against a fake Dart handler that records each message and sends a
 * fixed reply.
 */
package app.channel

import android.view.View
import app.messages.BasicMessageChannel
import embedding.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewCreatorTest {
  private val engine = FlutterEngine(RuntimeEnvironment.getApplication())
  private val registrar = RegistrarHost(engine.binaryMessenger)
  private val view = View(RuntimeEnvironment.getApplication())
  private val announced = mutableListOf<Any?>()

  /**
   * announced keeps every message, so a test can count how often the view was sent.
   */
  private fun dartAnswers(reply: List<Any?>) =
      BasicMessageChannel(engine.dartSide, "dev.flutter.pigeon.webview_flutter_android.View.pigeon_newInstance",
          registrar.messageCodec(), null).setMessageHandler { message, answer ->
        announced.add(message)
        answer.reply(reply)
      }

  @Test fun announcesAViewOnceAndReportsSuccess() {
    dartAnswers(listOf(null))
    val results = mutableListOf<Any?>()
    ViewCreator(registrar).newInstance(view) { results.add(it) }
    // A second creator sharing the registrar sends nothing for an already registered view, yet
    // still reports success with null.
    ViewCreator(registrar).newInstance(view) { results.add(it) }
    // The one message is a list holding only the view's registry id.
    assertEquals(listOf(listOf(registrar.viewRegistry().idOf(view))), announced)
    assertEquals(listOf(null, null), results)
  }

  @Test fun reportsTheDartSidesError() {
    dartAnswers(listOf("bad-view", "cannot create", mapOf("reason" to 1L)))
    var result: Any? = null
    ViewCreator(registrar).newInstance(view) { result = it }
    val error = (result as Result<*>).exceptionOrNull() as FlutterError
    assertEquals(listOf("bad-view", "cannot create", mapOf("reason" to 1L)), listOf(error.code, error.message, error.details))
  }

  @Test fun reportsANonListReplyAsAnErrorList() {
    BasicMessageChannel(engine.dartSide, "dev.flutter.pigeon.webview_flutter_android.View.pigeon_newInstance",
        registrar.messageCodec(), null).setMessageHandler { _, answer -> answer.reply("ok") }
    var result: Any? = null
    ViewCreator(registrar).newInstance(view) { result = it }
    // A reply that is not a list reaches the callback as a bare error list, not a Result, headed
    // by Error and its toString.
    assertEquals(listOf("Error", "java.lang.Error: Unknown Error Type."), (result as List<*>).take(2))
  }
}
