package com.cyrarix.sdk.screenshot;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.Request;
import com.cyrarix.sdk.core.message.RequestResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Asks for a JPEG of the foreground activity scaled to width pixels, at quality 0–100.
 */
@Request("screenshot.get-screenshot")
public class ScreenshotRequest implements AnsRequest<ScreenshotRequest.ScreenshotResponse> {

    @JsonProperty("width")
    public int width;

    @JsonProperty("quality")
    public int quality;

    @RequestResponse
    public static class ScreenshotResponse {

        /**
         * Jackson writes byte arrays as Base64 text.
         */
        @JsonProperty("image")
        public final byte[] image;

        public ScreenshotResponse(byte[] image) {
            this.image = image;
        }
    }
}
