/*
 * Exception for a rejected path or name; the message appends the offending text after a fixed
 * prefix.
 */
package com.cyrarix.sdk.exceptions;

import com.cyrarix.sdk.common.CyrarixException;

public class InvalidPathException extends CyrarixException {
    public InvalidPathException(String path) {
        super("Provided path is not valid: " + path);
    }
}
