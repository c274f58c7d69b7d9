package app.channel

import app.messages.MessageHandler

/**
 * Turns one reply message into a call on callback. channelName is read only when the reply is not
 * a List, and index only chooses the branch of reply.
 */
class ChannelMessageHandler(
    val callback: (Any?) -> Unit,
    val channelName: String,
    val index: Int
) : MessageHandler {
    /**
     * reply has an expression body, so the when below is the whole method. index picks a branch,
     * then the shape of message picks one of three outcomes. A List with more than one entry
     * becomes a FlutterError passed to PigeonUtils.replyWithValue. A List with zero or one entry
     * becomes Result.success(Unit) passed straight to callback. Any other value, null included,
     * goes to PigeonUtils.replyWithConnectionError. A reply that does not throw makes one of these
     * calls and no other.
     */
    override fun reply(message: Any?) =
        when (index) {
            // Indices 0 through 11 each have a branch, and any other value, such as -1 or 12,
            // falls to else. All thirteen branches run the same steps, so a change to how replies
            // are read has to be repeated in each branch to keep them alike.
            0 -> {
                // After this is-check, Kotlin smart-casts message to List<*> inside the block,
                // which lets it be indexed and sized. A null message fails the check and takes the
                // connection-error path.
                if (message is List<*>) {
                    // With two or more entries, entries 0 and 1 are cast to String, and a value of
                    // another type or null throws ClassCastException. Entry 2, the details, is
                    // taken as it is, null included. For example, listOf("code", "msg", null) builds
                    // a FlutterError with a null third field.
                    if (message.size > 1) {
                        // The FlutterError is built before replyWithValue runs, so a failed String
                        // cast throws before PigeonUtils or callback is reached.
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        // A list of zero or one entry counts as success whatever it holds. For
                        // example, emptyList() and listOf("anything") both give
                        // Result.success(Unit), and entry 0 is never read. The Result reaches
                        // callback as a plain Any? value.
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    // Reached for any reply that is not a List, such as null, a String or a Map.
                    // This is the only place channelName is passed on.
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            // Branch 1 performs exactly the steps of branch 0. The index value only routes control
            // here.
            1 -> {
                if (message is List<*>) {
                    // The size test counts entries, not non-null entries. listOf(null, null, null)
                    // therefore takes this path and then fails the String cast on entry 0.
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        // The success path needs no cast, so it cannot throw on entry types.
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            // A trace for index 2: listOf("E1", "bad input", 42) builds FlutterError("E1", "bad
            // input", 42) and hands it with callback to replyWithValue.
            2 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    // Here, as in every branch, the non-list path ignores the content of message
                    // entirely.
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            3 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            // For index 4, listOf(7, "msg", null) throws ClassCastException on entry 0, because an
            // Int is not a String. In that case neither callback nor PigeonUtils is called.
            4 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            // Branch 5 repeats branch 0's tests in the same order: first the List check, then the
            // size.
            5 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            // Index 6 follows the same three-way split. A List with more than one entry leads to
            // an error value, a shorter List leads to success, and anything else leads to a
            // connection error.
            6 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            7 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        // The callback is passed through unchanged. Whatever PigeonUtils does with
                        // the FlutterError, it does so through this same callback.
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            // Branch 8: the order of the List test before the size test matters. Reading size on a
            // value that is not a List would not compile without the smart cast.
            8 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            9 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        // A single-entry list such as listOf(0) lands here and is treated as a
                        // plain success, not as an error.
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            // Branch 10 is reached only when index equals 10 exactly. The value of index is fixed
            // at construction, so the same handler always takes the same branch.
            10 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            // Branch 11 is the last numbered case. Any index above it goes to else.
            11 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }

            else -> {
                // The fallback for every unlisted index, negative ones included, still runs the
                // full check. Such indices get the same handling as 0 through 11.
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.replyWithValue(
                            FlutterError(
                                message[0] as String,
                                message[1] as String,
                                message[2]
                            ),
                            callback
                        )
                    } else {
                        // Same success rule as the numbered branches: only the list's size
                        // matters, not what it contains.
                        callback.invoke(Result.success(Unit))
                    }
                } else {
                    // The connection-error call for every index outside 0 to 11.
                    PigeonUtils.replyWithConnectionError(channelName, callback)
                }
            }
        }
}
