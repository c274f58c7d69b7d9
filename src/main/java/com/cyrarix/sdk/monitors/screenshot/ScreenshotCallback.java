package com.cyrarix.sdk.monitors.screenshot;

public interface ScreenshotCallback {

    /**
     * The JPEG bytes; null when no window could be drawn.
     */
    void onSuccess(byte[] screenshot);

    void onError(Throwable error);

    void onError(String error);
}
