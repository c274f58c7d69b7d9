/*
 * Holds the result of one tracked HTTP call, linked to its request by requestUid, and Jackson
 * serializes it under the annotated names. Builder collects values with per-setter checks. build
 * fills a missing code or tookMs with 0 and wraps the headers in an unmodifiable view. newBuilder
 * copies a response into a builder with its own header map, which withBody uses to swap the body.
 */
package com.cyrarix.sdk.monitors.http;

import com.google.common.base.Preconditions;
import hashing.HashCombiner;

import com.cyrarix.sdk.monitors.http.model.HttpSizes;
import com.cyrarix.sdk.monitors.http.model.HttpTimings;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HttpResponse {

    @JsonProperty("requestUid")
    private final String requestUid;

    @JsonProperty("code")
    private final Integer code;

    /**
     * NON_EMPTY omits this property when the error is null or an empty string.
     */
    @JsonProperty("error")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final String error;

    /**
     * Left out when null or zero-length, so a response whose body HttpMonitor moved to the cache
     * serializes with no body property.
     */
    @JsonProperty("body")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final byte[] body;

    @JsonProperty("requestSizes")
    private final HttpSizes requestSizes;

    @JsonProperty("responseSizes")
    private final HttpSizes responseSizes;

    @JsonProperty("timings")
    private final HttpTimings timings;

    @JsonProperty("headers")
    private final Map<String, String> headers;

    @JsonProperty("tookMs")
    private final Long tookMs;

    public static final class Builder {

        // Required attributes
        public String requestUid;

        // Optional attributes
        public Integer code;
        public Long tookMs;
        public String error;
        /**
         * Defaults to an empty array rather than null, so a response built without a body has a
         * zero-length one.
         */
        public byte[] body = new byte[0];
        public Map headers = new HashMap();
        public HttpTimings timings;
        public HttpSizes requestSizes;
        public HttpSizes responseSizes;

        public Builder() {
        }

        /**
         * Headers are copied into a new HashMap, so addHeaders on this builder neither writes to
         * the source response nor fails on the unmodifiable view build creates; the body array is
         * still shared.
         */
        private Builder(HttpResponse httpResponse) {
            requestUid = httpResponse.getRequestUid();
            code = httpResponse.getCode();
            error = httpResponse.getError();
            headers = new HashMap(httpResponse.getHeaders());
            body = httpResponse.getBody();
            tookMs = httpResponse.getTookMs();
            timings = httpResponse.timings;
            requestSizes = httpResponse.requestSizes;
            responseSizes = httpResponse.responseSizes;
        }

        public Builder requestUid(String requestUid) {
            if (requestUid == null) {
                throw new NullPointerException("requestUid can't be null");
            }
            this.requestUid = requestUid;
            return this;
        }

        public Builder code(Integer code) {
            // A null code throws NullPointerException when unboxed for the comparison; 0 passes.
            Preconditions.checkArgument(code >= 0, "code < 0: " + code);
            this.code = code;
            return this;
        }

        public Builder tookMs(Long tookMs) {
            // tookMs must not be negative, and null throws on unboxing. A call faster than 1 ms
            // takes 0.
            Preconditions.checkArgument(tookMs >= 0, "tookMs < 0: " + tookMs);
            this.tookMs = tookMs;
            return this;
        }

        public Builder error(String error) {
            this.error = error;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            if (headers == null) {
                throw new NullPointerException("headers can't be null");
            }
            this.headers.putAll(headers);
            return this;
        }

        public Builder timings(HttpTimings timings) {
            this.timings = timings;
            return this;
        }

        public Builder requestSizes(HttpSizes requestSizes) {
            this.requestSizes = requestSizes;
            return this;
        }

        public Builder responseSizes(HttpSizes responseSizes) {
            this.responseSizes = responseSizes;
            return this;
        }

        public HttpResponse build() {
            // Only requestUid is required; every other field may be left unset.
            Preconditions.checkArgument(requestUid != null, "requestUid can't be null");
            // Set defaults to some values
            int tempCode = 0;
            // Example: a builder with no code and no tookMs yields code 0 and tookMs 0, so equals
            // and hashCode can call methods on both without null checks.
            if (code != null) {
                tempCode = code;
            }
            long tempTookMs = 0;
            if (tookMs != null) {
                tempTookMs = tookMs;
            }
            // Construct HttpResponse
            return new HttpResponse(
                    requestUid,
                    tempCode,
                    error,
                    body,
                    requestSizes,
                    responseSizes,
                    timings,
                    Collections.unmodifiableMap(headers),
                    tempTookMs
            );
        }
    }

    /**
     * Stores values as given, without build's defaults or checks; headers is a raw Map.
     */
    public HttpResponse(String requestUid,
                 Integer code,
                 String error,
                 byte[] body,
                 HttpSizes requestSizes,
                 HttpSizes responseSizes,
                 HttpTimings timings,
                 Map headers,
                 Long tookMs) {
        this.requestUid = requestUid;
        this.code = code;
        this.error = error;
        this.body = body;
        this.requestSizes = requestSizes;
        this.responseSizes = responseSizes;
        this.timings = timings;
        this.headers = headers;
        this.tookMs = tookMs;
    }

    public String getRequestUid() {
        return requestUid;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getError() {
        return error;
    }

    public Long getTookMs() {
        return tookMs;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Rebuilds through the copy builder, so code, tookMs and every other field stay the same and
     * only the body changes.
     */
    public HttpResponse withBody(byte[] newBody) {
        return newBuilder().body(newBody).build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpResponse that = (HttpResponse) o;

        // tookMs, code, requestUid and headers are compared without null checks, relying on build
        // having set them; error, both sizes and timings may be null and are compared null-safely.
        if (!tookMs.equals(that.tookMs)) return false;
        if (!code.equals(that.code)) return false;
        if (!requestUid.equals(that.requestUid)) return false;
        if (error != null ? !error.equals(that.error) : that.error != null) return false;
        if (!Arrays.equals(body, that.body)) return false;
        if (!headers.equals(that.headers)) return false;
        if (requestSizes != null ? !requestSizes.equals(that.requestSizes) : that.requestSizes != null)
            return false;
        if (responseSizes != null ? !responseSizes.equals(that.responseSizes) : that.responseSizes != null)
            return false;
        return timings != null ? timings.equals(that.timings) : that.timings == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, with the body hashed by content, so equal
        // responses give equal hashes.
        int result = tookMs.hashCode() * 31;
        result = (code.hashCode() + result) * 31;
        result = HashCombiner.combine(requestUid, result, 31);
        result = (result + (error != null ? error.hashCode() : 0)) * 31;
        result = (Arrays.hashCode(body) + result) * 31;
        result = (headers.hashCode() + result) * 31;
        result = (result + (requestSizes != null ? requestSizes.hashCode() : 0)) * 31;
        result = (result + (responseSizes != null ? responseSizes.hashCode() : 0)) * 31;
        return result + (timings != null ? timings.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints every body byte, and prints the error in quotes even when it is null.
        return "HttpResponse{" +
                "tookMs=" + tookMs +
                ", code=" + code +
                ", requestUid='" + requestUid + '\'' +
                ", error='" + error + '\'' +
                ", body=" + Arrays.toString(body) +
                ", headers=" + headers +
                ", requestSizes=" + requestSizes +
                ", responseSizes=" + responseSizes +
                ", timings=" + timings +
                '}';
    }
}
