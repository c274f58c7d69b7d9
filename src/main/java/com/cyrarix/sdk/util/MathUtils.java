package com.cyrarix.sdk.util;

public final class MathUtils {

    /**
     * Clamps a percentage to 0–100; NaN and infinities (a zero tick change) give 0.
     */
    public static float normalize(float percent) {
        if (Float.isNaN(percent) || Float.isInfinite(percent)) {
            return 0f;
        }
        return Math.min(Math.max(percent, 0f), 100f);
    }
}
