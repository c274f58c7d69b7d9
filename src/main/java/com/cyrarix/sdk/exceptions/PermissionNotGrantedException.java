/*
 * Exception whose message names the missing permission; for input "READ" the message is "READ
 * permission is not granted".
 */
package com.cyrarix.sdk.exceptions;

import com.cyrarix.sdk.common.CyrarixException;

public class PermissionNotGrantedException extends CyrarixException {
    public PermissionNotGrantedException(String permission) {
        super(permission + " permission is not granted");
    }
}
