package com.cyrarix.sdk.exceptions;

import kotlin.jvm.internal.Intrinsics;

import com.cyrarix.sdk.common.CyrarixException;

/**
 * The message ends with the rejected path, e.g. "Provided path is not valid: a/b".
 */
public class InvalidPathException extends CyrarixException {
    public InvalidPathException(String path) {
        super(Intrinsics.stringPlus("Provided path is not valid: ", path));
    }
}
