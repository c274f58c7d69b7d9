/*
 * Handles ScreenshotRequest by asking the screenshot factory for a JPEG at the requested width and
 * quality and answering with a ScreenshotResponse. The factory and the handler are both set up in
 * setup, so requests are answered only after setup has run. The answer comes from the factory's
 * callback, so it can arrive after handle has returned.
 */
package com.cyrarix.sdk.monitors.screenshot;

import com.cyrarix.sdk.Monitor;
import com.cyrarix.sdk.core.requestrouter.AnsRequestHandler;
import com.cyrarix.sdk.core.requestrouter.AnsRequestResponder;
import com.cyrarix.sdk.screenshot.DefaultScreenshotFactory;
import com.cyrarix.sdk.screenshot.ScreenshotRequest;
import com.cyrarix.sdk.screenshot.ScreenshotRequest.ScreenshotResponse;

/**
 * Answers a screenshot request with a JPEG of the foreground activity's windows.
 */
public class ScreenshotMonitor extends Monitor {

    public ScreenshotFactory screenshotFactory;

    @Override
    public String getId() {
        return "screenshot";
    }

    @Override
    public void setup() {
        // Made here, after the host has started the activity lifecycle tracker.
        screenshotFactory = new DefaultScreenshotFactory();
        on(ScreenshotRequest.class, new AnsRequestHandler<ScreenshotRequest, ScreenshotResponse>() {
            @Override
            public void handle(int requestId, ScreenshotRequest request, final AnsRequestResponder<ScreenshotResponse> responder) {
                screenshotFactory.takeScreenshot(request.width, request.quality, new ScreenshotCallback() {
                    @Override
                    public void onSuccess(byte[] screenshot) {
                        // The bytes are passed on as they are, including null when no window could
                        // be drawn.
                        responder.respond(new ScreenshotResponse(screenshot));
                    }

                    @Override
                    public void onError(Throwable error) {
                        responder.error(error);
                    }

                    @Override
                    public void onError(String error) {
                        responder.error(error);
                    }
                });
            }
        });
    }
}
