/*
 * Turns one reply from a platform channel into a Kotlin Result and hands it to a stored callback,
 * with the decoding picked by the integer messageType fixed at construction. Every branch first
 * requires the reply to be a List; anything else, null included, goes to
 * PigeonUtils.replyWithConnectionError together with channelName. A list longer than one element
 * becomes a FlutterError passed with the callback to PigeonUtils.replyWithValue. Otherwise most
 * types report Result.success(Unit), while types 11, 15 and 19 read element 0 as a nullable
 * String, a non-null Boolean and a String list. All three properties are vals, so each call
 * depends only on its message and the constructor values.
 */
package app.channel

import app.messages.MessageHandler

/**
 * Handles a reply from the Flutter side of [channelName] and passes the result, or an error,
 * to [callback]. [messageType] selects how a successful reply is read.
 */
class TypedChannelMessageHandler(
    val callback: (Any?) -> Unit,
    val channelName: String,
    val messageType: Int
) : MessageHandler {
    /**
     * The outcome reaches the caller only through callback, which takes Any?, so it receives a
     * Result object that the receiver must unpack itself. Decoding runs in a fixed order: type
     * check, then length check, then the per-type read of element 0. A failed cast at any step
     * throws out of reply instead of reaching callback.
     */
    override fun reply(message: Any?) {
        // messageType is matched by value against 0 to 28, and any other value, negative or
        // larger, falls to the final else branch, which acts like the Unit types. Only types 11,
        // 15 and 19 differ in how a success is read. Every other type has its own identical copy
        // of the block, so a change to one copy leaves the others unchanged.
        when (messageType) {
            // A reply list with more than one element carries an error: code, message, details.
            0 -> if (message is List<*>) {
                // Length alone separates an error from a success: a list of size 0 or 1 is read as
                // success. Example: listOf("bad-arg", "Missing id", null) has size 3 and becomes
                // FlutterError("bad-arg", "Missing id", null), while listOf("bad-arg") counts as a
                // success.
                if (message.size > 1) {
                    // Elements 0 and 1 are cast to non-null String, so a null or non-String code
                    // or message throws at the cast. Element 2 is passed on untyped as the details
                    // and may be null. The error is not invoked on callback here; it goes to
                    // replyWithValue together with the callback.
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    // Type 0 ignores the reply's content: an empty list, listOf(null) and
                    // listOf(42) all report Result.success(Unit).
                    callback.invoke(Result.success(Unit))
                }
            } else {
                // Reached for any reply that is not a List, including a null reply. Only
                // channelName and callback are passed, so the message itself is not handed on.
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            // Type 1 repeats type 0 step for step, as do types 2 to 10. A change to error decoding
            // has to be copied into each block to keep them matching.
            1 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            2 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            3 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            4 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            5 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            6 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            7 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            8 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            9 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            10 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            11 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    // Type 11 is the one success that may carry null: element 0 is cast to
                    // String?, so listOf(null) gives Result.success(null) and listOf("abc") gives
                    // Result.success("abc"), while a non-String element throws at the cast.
                    callback.invoke(Result.success(message[0] as String?))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            // From type 12 the blocks return to the Unit pattern of types 0 to 10.
            12 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            13 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            14 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            // Type 15 adds a null test between the error test and the read, because its value is a
            // non-null Boolean.
            15 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else if (message[0] == null) {
                    // A null element 0 is reported as a failure built here and invoked directly on
                    // callback, unlike the length-based errors, which go through
                    // PigeonUtils.replyWithValue. Example: listOf(null) yields Result.failure
                    // holding a FlutterError with code "null-error" and empty details.
                    callback.invoke(
                        Result.failure<Any?>(

                                FlutterError(
                                    "null-error",
                                    "Flutter api returned null value for non-null return value.",
                                    ""
                                )
                        )
                    )
                } else {
                    // Element 0 is known to be non-null here. listOf(false) reports
                    // Result.success(false), while a non-Boolean value such as the String "true"
                    // throws at the cast instead of being converted.
                    callback.invoke(Result.success(message[0] as Boolean))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            16 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            17 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            18 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            // Type 19 follows the same three-way split as type 15, with a list of strings in place
            // of the Boolean.
            19 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else if (message[0] == null) {
                    // Same null-error failure as type 15, so a caller sees the same code and
                    // message for either type when no value arrives.
                    callback.invoke(
                        Result.failure<Any?>(

                                FlutterError(
                                    "null-error",
                                    "Flutter api returned null value for non-null return value.",
                                    ""
                                )
                        )
                    )
                } else {
                    // At runtime the cast to List<String> checks only that element 0 is a List,
                    // because generic types are erased. The elements are not inspected, so
                    // listOf(listOf("a", null)) passes and the null element travels on, which the
                    // declared List<String?> type allows. A non-list element 0 throws at this
                    // cast.
                    val output: List<String?> = message[0] as List<String>

                    // The callback receives the same list object that was cast, not a copy, so
                    // later changes by anyone holding it are visible through the Result.
                    callback.invoke(Result.success(output))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            // Types 20 to 28 again follow the Unit pattern; only their position in the when
            // differs.
            20 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            21 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            22 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            23 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            24 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            25 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }

            26 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            27 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            28 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    callback.invoke(Result.success(Unit))
                }
            } else {
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
            else -> if (message is List<*>) {
                // This branch takes every messageType not listed above, so an unknown type is
                // decoded as a Unit result rather than rejected.
                if (message.size > 1) {
                    PigeonUtils.replyWithValue(
                        FlutterError(
                            message[0] as String,
                            message[1] as String,
                            message[2]
                        ), callback
                    )
                } else {
                    // As in the numbered Unit types, an empty list ends here as
                    // Result.success(Unit).
                    callback.invoke(Result.success(Unit))
                }
            } else {
                // Non-List handling matches every other branch, so a null reply with an unknown
                // messageType still reaches replyWithConnectionError.
                PigeonUtils.replyWithConnectionError(channelName, callback)
            }
        }
    }
}
