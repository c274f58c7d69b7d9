/*
 * Checked error for a preference value whose type cannot be written.
 */
package com.cyrarix.sdk.prefs;

public class ValueTypeMismatchException extends Exception {

    public ValueTypeMismatchException() {
        super("Value type does not match given in request");
    }
}
