package app.channel

import app.messages.BasicMessageChannel
import app.messages.MessageCodec
import plugin.BinaryMessenger

/**
 * Holds what the channel glue shares: the messenger, the codec and the registry of host instances
 * known to the Dart side, whose instance-manager calls it answers once [setUp] has run.
 */
open class Registrar(private val messenger: BinaryMessenger) {
  private val codec by lazy(CodecFactory.instance)
  private val registry = ViewRegistry()

  fun binaryMessenger(): BinaryMessenger = messenger

  fun messageCodec(): MessageCodec = codec as MessageCodec

  fun viewRegistry(): ViewRegistry = registry

  fun setUp() {
    val prefix = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager."
    PigeonUtils.setUpMessageHandler(registry, 0, BasicMessageChannel(messenger, prefix + "removeStrongReference", messageCodec(), null))
    PigeonUtils.setUpMessageHandler(registry, 1, BasicMessageChannel(messenger, prefix + "clear", messageCodec(), null))
  }
}

/** The webview plugin's registrar. */
class RegistrarHost(messenger: BinaryMessenger) : Registrar(messenger)

/** Host instances by identity, each under the identifier the Dart side knows it by. */
class ViewRegistry : MessageApi {
  private val ids = java.util.IdentityHashMap<Any, Long>()
  private var nextId = 65536L

  @Synchronized fun contains(instance: Any): Boolean = ids.containsKey(instance)

  /** The identifier of [instance], which is added under a new one when it is not yet held. */
  @Synchronized fun idOf(instance: Any): Long = ids.getOrPut(instance) { nextId++ }

  @Synchronized override fun release(identifier: Long) {
    ids.entries.removeIf { it.value == identifier }
  }

  @Synchronized override fun clearAll() = ids.clear()
}
