/*
 * Value type for the three byte counts of a message, with equality and hashing over all three
 * fields.
 */
package com.cyrarix.sdk.monitors.http.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Byte sizes of a request or response: its request or status line, its headers and its body.
 */
public final class HttpSizes {
    @JsonProperty("line") public final long line;
    @JsonProperty("headers") public final long headers;
    @JsonProperty("body") public final long body;

    public HttpSizes(long line, long headers, long body) {
        this.line = line;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HttpSizes)) return false;
        HttpSizes that = (HttpSizes) o;
        return line == that.line && headers == that.headers && body == that.body;
    }

    @Override
    public int hashCode() {
        return (int) (31 * (31 * line + headers) + body);
    }

    @Override
    public String toString() {
        return "HttpSizes{line=" + line + ", headers=" + headers + ", body=" + body + '}';
    }
}
