package example.channel

import android.view.View
import app.channel.ChannelMessageHandler
import app.channel.TypedChannelMessageHandler
import app.channel.FirstCode
import app.channel.RegistrarHost
import app.channel.SecondCode
import app.channel.ViewCreator
import app.messages.BasicMessageChannel
import embedding.FlutterEngine
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The webview plugin's part and the Dart side's, over the Flutter engine stand-in; prints what the channel glue gives back.
@RunWith(RobolectricTestRunner::class)
class ChannelExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val engine = FlutterEngine(context)
        val registrar = RegistrarHost(engine.binaryMessenger)
        registrar.setUp()
        val codec = registrar.messageCodec()
        val registry = registrar.viewRegistry()

        val announced = mutableListOf<Any?>()
        BasicMessageChannel(engine.dartSide, "dev.flutter.pigeon.webview_flutter_android.View.pigeon_newInstance", codec, null)
            .setMessageHandler { message, answer ->
                announced.add((message as List<*>)[0])
                answer.reply(if (announced.size == 1) listOf(null) else listOf("bad-view", "cannot create", mapOf("reason" to 1L)))
            }
        val views = listOf(View(context), View(context))
        for (view in views) ViewCreator(registrar).newInstance(view) { println("newInstance: Dart side got id ${announced.last()}, callback gets $it") }

        val prefix = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager."
        BasicMessageChannel(engine.dartSide, prefix + "removeStrongReference", codec, null).send(listOf(announced[0])) {
            println("removeStrongReference ${announced[0]} replies $it; registry holds view 1: ${registry.contains(views[0])}, view 2: ${registry.contains(views[1])}")
        }
        BasicMessageChannel(engine.dartSide, prefix + "clear", codec, null).send(null) {
            println("clear replies $it; registry holds view 2: ${registry.contains(views[1])}")
        }

        for (dartAnswer in listOf(listOf("a value"), listOf("denied", "no access", mapOf("path" to "/x")), null)) {
            BasicMessageChannel(engine.dartSide, "api", codec, null).setMessageHandler(dartAnswer?.let { { _, answer -> answer.reply(it) } })
            val channel = BasicMessageChannel(engine.binaryMessenger, "api", codec, null)
            channel.send(listOf("arg"), ChannelMessageHandler({ println("ChannelMessageHandler, Dart answers ${dartAnswer ?: "nothing"}: callback gets $it") }, "api", 4))
            channel.send(listOf("arg"), TypedChannelMessageHandler({ println("TypedChannelMessageHandler (String), Dart answers ${dartAnswer ?: "nothing"}: callback gets $it") }, "api", 11))
        }

        for (value in listOf(FirstCode.SAVE, SecondCode.WARNING)) {
            val bytes = codec.encodeMessage(value)
            println("EnumMessageCodec: $value -> ${bytes.array().contentToString()} -> ${codec.decodeMessage(bytes)}")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(ChannelExample::class.java)
            result.failures.forEach { println(it.trace) }
            println("example ran: " + result.wasSuccessful())
            System.exit(0)
        }
    }
}
