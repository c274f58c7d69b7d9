package app.channel

import android.view.View
import app.errors.ErrorWrapper
import app.messages.BasicMessageChannel

class ViewCreator(pigeonRegistrar: RegistrarHost) {
  val registrar: Registrar = pigeonRegistrar

  fun newInstance(pigeon_instanceArg: View, callback: (Any?) -> Unit) {
    // An already registered view sends nothing, and the callback gets success at once.
    if (registrar.viewRegistry().contains(pigeon_instanceArg)) {
      callback(null)
      return
    }
    val pigeon_instanceIdentifier = registrar.viewRegistry().idOf(pigeon_instanceArg)
    BasicMessageChannel(registrar.binaryMessenger(), "dev.flutter.pigeon.webview_flutter_android.View.pigeon_newInstance", registrar.messageCodec(), null).send(listOf(pigeon_instanceIdentifier)) {
      if (it is List<*>) {
        // A reply longer than one element carries an error. A non-list reply, including null, is
        // reported as an unknown error.
        if (it.size > 1) {
          callback(
              ErrorWrapper.fromList(it))
        } else {
          callback(null)
        }
      } else {
        callback(ErrorWrapper.fromThrowable(Error("Unknown Error Type.")))
      }
    }
  }
}
