package com.cyrarix.sdk.monitors.screenshot;

/**
 * Takes a JPEG of the foreground screen scaled to a width.
 */
public interface ScreenshotFactory {
    void takeScreenshot(int screenWidth, int quality, ScreenshotCallback screenshotCallback);
}
