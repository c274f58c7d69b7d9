package com.cyrarix.sdk.session;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The error body of a refused session start, {"code": "app-locked"}; a missing code reads as UNKNOWN.
 */
public class ErrorResponse {

    @JsonProperty("code")
    public ErrorCode code = ErrorCode.UNKNOWN;

    /**
     * Each constant maps to the hyphenated wire string in its annotation. NO_DISPATCHERS is
     * "dispatchers-not-available".
     */
    public enum ErrorCode {
        @JsonProperty("invalid-params")
        INVALID_PARAMS,

        @JsonProperty("platform-mismatch")
        PLATFORM_MISMATCH,

        @JsonProperty("billing-required")
        BILLING_REQUIRED,

        @JsonProperty("app-locked")
        APP_LOCKED,

        @JsonProperty("app-not-found")
        APP_NOT_FOUND,

        @JsonProperty("dispatchers-not-available")
        NO_DISPATCHERS,

        @JsonProperty("encryption-required")
        ENCRYPTION_REQUIRED,

        @JsonProperty("missing-sdk-public-key")
        MISSING_SDK_PUBLIC_KEY,

        @JsonProperty("unknown")
        UNKNOWN;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static ErrorCode[] all() {
            return new ErrorCode[] {
                    INVALID_PARAMS,
                    PLATFORM_MISMATCH,
                    BILLING_REQUIRED,
                    APP_LOCKED,
                    APP_NOT_FOUND,
                    NO_DISPATCHERS,
                    ENCRYPTION_REQUIRED,
                    MISSING_SDK_PUBLIC_KEY,
                    UNKNOWN
            };
        }
    }

}
