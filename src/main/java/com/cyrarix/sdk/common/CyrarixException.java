/*
 * Checked exception that also keeps the message passed in, in a public final field.
 */
package com.cyrarix.sdk.common;

public class CyrarixException extends Exception {

    public final String message;

    public CyrarixException(String message) {
        super(message);
        this.message = message;
    }
}
