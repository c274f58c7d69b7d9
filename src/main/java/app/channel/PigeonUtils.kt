package app.channel

import androidx.core.view.c_2
import app.errors.ErrorWrapper
import app.messages.BasicMessageChannel
import androidx.fragment.app.Fragment
import facebook.internal.PostCallback
import facebook.internal.ViewPoster

object PigeonUtils {
  fun replyWithConnectionError(channelName: String, callback: (Any?) -> Unit) {
    callback(ErrorWrapper.wrap(ErrorWrapper.createError(channelName)))
  }
  fun postToView(identifier: Int, r: PostCallback) {ViewPoster.post(c_2(identifier), r)}
  fun concatThree(url: String, part: String, suffix: String): String {return url + part + suffix}
  fun concat(url: String, key: String): String {return url + key}
  fun concatFragment(url: String, frag: Fragment, suffix: String): String {return "${url}${frag}${suffix}"}
  fun concatLongSuffix(token: String, longSeq: Long): String {return "$token$longSeq"}
  fun concatIntPair(surface: String, width: Int, numberGlue: String, height: Int): String {return "$surface$width$numberGlue$height"}
  fun concatIntAndString(method: String, `val`: Int, path: String): String {return "${method}${`val`}${path}"}
  fun concatIntSuffix(path: String, depth: Int): String {return "$path$depth"}
  /**
   * Throws ClassCastException for any non-null value.
   */
  fun requireNull(x: Any?) { return if (x == null) Unit else throw ClassCastException() }
  /**
   * Unknown codes return the string "null", not a null reference.
   */
  fun valueTypeName(code: Int): String {return when(code) {
    1 -> "STRING"
    2 -> "STRING_SET"
    3 -> "INT"
    4 -> "LONG"
    5 -> "FLOAT"
    6 -> "BOOLEAN"
    else -> "null"
  }
  }
  /**
   * Only codes 1 to 4 pass; anything else throws NullPointerException.
   */
  fun validateCode(code: Int): Int {return when(code) {
    1 -> 1
    2 -> 2
    3 -> 3
    4 -> 4
    else -> throw NullPointerException()
  }
  }
  fun clockModeName(code: Int): String {return when(code) {
    1 -> "BASE"
    2 -> "REALTIME"
    else -> throw NullPointerException()
  }
  }
  fun messageTypeName(code: Int): String {return when(code) {
    1 -> "NIL"
    2 -> "BOOLEAN"
    3 -> "INTEGER"
    4 -> "FLOAT"
    5 -> "STRING"
    6 -> "BINARY"
    7 -> "ARRAY"
    8 -> "MAP"
    9 -> "EXTENSION"
    else -> throw NullPointerException()
  }
  }
  /**
   * Shifts codes 1 to 5 down to 0 to 4; for example, 3 becomes 2L.
   */
  fun toLongIndex(code: Int): Long {return when(code) {
    1 -> 0L
    2 -> 1L
    3 -> 2L
    4 -> 3L
    5 -> 4L
    else -> throw NullPointerException()
  }
  }
  fun challengeMethodName(code: Int): String {return when(code) {
    1 -> "S256"
    2 -> "PLAIN"
    else -> throw NullPointerException()
  }
  }
  /**
   * Like valueTypeName, unknown codes give the text "null" instead of throwing.
   */
  fun jsonTokenName(code: Int): String {return when(code) {
    1 -> "BEGIN_ARRAY"
    2 -> "END_ARRAY"
    3 -> "BEGIN_OBJECT"
    4 -> "END_OBJECT"
    5 -> "NAME"
    6 -> "STRING"
    7 -> "NUMBER"
    8 -> "BOOLEAN"
    9 -> "NULL"
    10 -> "END_DOCUMENT"
    else -> "null"
  }
  }
  /**
   * Appends to the caller's buffer and returns all of its contents, including any earlier text.
   */
  fun appendClassName(callerClass: Class<*>, buffer: StringBuilder, tail: String): String {
    buffer.append(callerClass.getName())
    buffer.append(tail)
    return buffer.toString()
  }
  /**
   * This is the inverse of challengeMethodName: "S256" gives 1 and "PLAIN" gives 2. Names are
   * matched case-sensitively.
   */
  fun challengeMethodFromName(name: String?): Int {
    if (name == null) throw NullPointerException("Name is null")
    return when(name) {
    "S256" -> 1
    "PLAIN" -> 2
    else -> throw IllegalArgumentException("No enum constant com.facebook.login.CodeChallengeMethod.$name")
  }
  }
  /**
   * Zero throws, but other values are shifted down by one, including negatives; for example, -3
   * becomes -4.
   */
  fun zeroBasedIndex(oneBased: Int): Int {return when(oneBased) {
    1 -> 0
    2 -> 1
    0 -> throw NullPointerException()
    else -> oneBased - 1
  }
  }
  fun setUpMessageHandler(api: MessageApi, op: Int, channel: BasicMessageChannel) {
    channel.setMessageHandler(ApiMessageHandler(api, op))
  }
  fun replyWithValue(handlerOutput: FlutterError, callback: (Any?) -> Unit) {
    callback(ErrorWrapper.wrap(handlerOutput))
  }
  fun appendTwoStrings(out: StringBuilder, first: String, second: String): String {
    out.append(first)
    out.append(second)
    return out.toString()
  }
  fun appendIntAndString(target: StringBuilder, amount: Int, label: String): String {
    target.append(amount)
    target.append(label)
    return target.toString()
  }
  fun noOp() {
  }
  /**
   * copyOf(len) cuts args to len or pads with nulls. For example, len 3 with two args passes a
   * trailing null to format.
   */
  fun formatMessage(args: Array<Any?>, len: Int, fmt: String, verb: String): String {return java.lang.String.format(fmt, *args.copyOf(len))
  }
  fun concatBuilder(route: String, builder: StringBuilder): String {return route + builder}
  fun newBuilderWithIntSuffix(shape: String, ix: Int, label: String): StringBuilder {return StringBuilder(shape).append(ix).append(label)}
  fun newBuilderWithTwo(info: String, location: String, kind: String): StringBuilder {return StringBuilder(info).append(location).append(kind)}
  fun newBuilderFrom(base: String): StringBuilder {return StringBuilder().append(base)}
  fun joinThree(scheme: String, sep: String, action: String): String {return scheme + sep + action}
  fun buildConcat(a: String, b: String): String {return StringBuilder(a).append(b).toString()
  }
}
