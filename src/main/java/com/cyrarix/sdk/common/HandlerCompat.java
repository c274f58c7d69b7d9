/*
 * Posts a runnable after a delay, tagged with a token that removeCallbacksAndMessages(token) can
 * match, on any API level.
 */
package com.cyrarix.sdk.common;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

public abstract class HandlerCompat {

    public static boolean postDelayedWithToken(Handler handler, Runnable runnable, Object token, long delay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return handler.postDelayed(runnable, token, delay);
        }
        // Before API 28, the runnable goes in a Message with the token set as msg.obj, which gives
        // the same token matching.
        Message msg = Message.obtain(handler, runnable);
        msg.obj = token;
        return handler.sendMessageDelayed(msg, delay);
    }
}
