/*
 * Checked exception carrying a PendingIntent for the caller to launch; getLocation declares it.
 */
package com.cyrarix.sdk.location.tracker;

import android.app.PendingIntent;

public class ResolutionException extends Exception {
    public final PendingIntent pendingIntent;

    public ResolutionException(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
