/*
 * Serializable holder of three fixed strings: title, message and settingsAction.
 */
package com.cyrarix.sdk.permissions;

import java.io.Serializable;

public class LabeledStrings implements Serializable {

    public final String title;
    public final String message;
    public final String settingsAction;

    public LabeledStrings(String title, String message, String settingsAction) {
        this.title = title;
        this.message = message;
        this.settingsAction = settingsAction;
    }
}
