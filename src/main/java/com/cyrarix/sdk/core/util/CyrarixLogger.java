/*
 * Static logging front end that forwards debug, error and info calls to one pluggable Logger under
 * the "CyraRix" tag. AndroidLogger writes to Android's Log and prints debug output only when its
 * static flag is on. With no logger set, every call is dropped.
 */
package com.cyrarix.sdk.core.util;

import android.util.Log;

import java.util.Locale;

public final class CyrarixLogger {
    /**
     * Null until setLogger is called; while it is null, all log calls do nothing.
     */
    public static Logger logger;

    public static void setLogger(Logger logger) {
        CyrarixLogger.logger = logger;
    }

    public static void d(Throwable throwable) {
        // The field is read once into a local, so a concurrent setLogger(null) can't change it
        // between the null check and the call.
        final Logger current = logger;
        if (current != null) {
            current.d("CyraRix", throwable);
        }
    }

    public static void d(String message, Object... args) {
        final Logger current = logger;
        if (current != null) {
            current.d("CyraRix", message, args);
        }
    }

    public static void e(Throwable throwable) {
        final Logger current = logger;
        if (current != null) {
            current.e("CyraRix", throwable);
        }
    }

    public static void e(String message, Object... args) {
        final Logger current = logger;
        if (current != null) {
            current.e("CyraRix", message, args);
        }
    }

    public static void i(String message, Object... args) {
        final Logger current = logger;
        if (current != null) {
            current.i("CyraRix", message, args);
        }
    }

    public interface Logger {
        void d(String tag, Throwable throwable);

        void d(String tag, String message, Object... args);

        void e(String tag, Throwable throwable);

        void e(String tag, String message, Object... args);

        void i(String tag, String message, Object... args);
    }

    /**
     * Logs under the fixed "CyraRix" tag and ignores the passed tag, except in e(tag,
     * throwable).
     */
    public static class AndroidLogger implements Logger {
        /**
         * Static, so the flag applies to every AndroidLogger instance at once; it is off by
         * default.
         */
        public static boolean isDebugEnabled;

        public static void enableDebugLogging(boolean enabled) {
            isDebugEnabled = enabled;
        }

        @Override
        public void d(String tag, String message, Object... args) {
            if (isDebugEnabled) {
                Log.d("CyraRix", format(message, args));
            }
        }

        @Override
        public void e(String tag, String message, Object... args) {
            Log.e("CyraRix", format(message, args));
        }

        @Override
        public void i(String tag, String message, Object... args) {
            Log.i("CyraRix", format(message, args));
        }

        @Override
        public void e(String tag, Throwable throwable) {
            // This is the only method here that uses the caller's tag.
            Log.e(tag, "ERROR", throwable);
        }

        @Override
        public void d(String tag, Throwable throwable) {
            if (isDebugEnabled) {
                Log.d("CyraRix", "ERROR", throwable);
            }
        }

        public final String format(String message, Object... args) {
            // With no args, the message is printed as it stands, so a '%' in it never breaks
            // formatting. Locale.US keeps number output the same on every device.
            if (args.length > 0) {
                message = String.format(Locale.US, message, args);
            }
            return message;
        }
    }
}
