/*
 * Holds one HTTP request in final fields that Jackson serializes under the annotated names.
 * Builder checks each setter's argument, and build requires uid, url and method. newBuilder and
 * withBody copy an existing request into a fresh builder so that one field can change. Equality
 * covers every field, comparing the body by content.
 */
package com.cyrarix.sdk.monitors.http;

import com.google.common.base.Preconditions;
import hashing.HashCombiner;

import com.cyrarix.sdk.monitors.http.model.HttpSizes;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    @JsonProperty("uid")
    private final String uid;

    @JsonProperty("url")
    private final String url;

    @JsonProperty("method")
    private final String method;

    @JsonProperty("body")
    private final byte[] body;

    @JsonProperty("headers")
    private final Map<String, String> headers;

    public final HttpSizes sizes;


    /**
     * Fields are public and can be set directly, which skips the setter checks; build still
     * rejects a missing uid, url or method.
     */
    public static class Builder {

        // Required attributes
        public String uid;
        public String url;
        public String method;

        // Optional attributes
        public byte[] body;
        public Map headers;
        public HttpSizes sizes;

        /**
         * Starts with an empty header map so addHeader works without one being supplied; body and
         * sizes stay null.
         */
        public Builder() {
            headers = new HashMap<String, String>();
        }

        /**
         * Body and headers are taken by reference, so a builder made from a request shares that
         * request's header map and body array.
         */
        public Builder(HttpRequest httpRequest) {
            uid = httpRequest.getUid();
            url = httpRequest.getUrl();
            method = httpRequest.getMethod();
            body = httpRequest.getBody();
            headers = httpRequest.getHeaders();
            sizes = httpRequest.getSizes();
        }

        public Builder uid(String uid) {
            if (uid == null) {
                throw new NullPointerException("uid can't be null");
            }
            this.uid = uid;
            return this;
        }

        public Builder url(String url) {
            if (url == null) {
                throw new NullPointerException("url can't be null");
            }
            this.url = url;
            return this;
        }

        /**
         * Sets method and body together; a null body is allowed and replaces any body set earlier.
         */
        public Builder method(String method, byte[] body) {
            if (method == null) {
                throw new NullPointerException("method can't be null");
            }
            // A null method throws NullPointerException, while "" throws IllegalArgumentException
            // from checkArgument.
            Preconditions.checkArgument(method.length() > 0, "method can't be empty");
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder method(String method) {
            if (method == null) {
                throw new NullPointerException("method can't be null");
            }
            Preconditions.checkArgument(method.length() > 0, "method can't be empty");
            this.method = method;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        public Builder addHeader(String name, String value) {
            if (name == null) {
                throw new NullPointerException("name can't be null");
            }
            if (value == null) {
                throw new NullPointerException("value can't be null");
            }
            headers.put(name, value);
            return this;
        }

        public Builder addHeaders(Map<String, String> headers) {
            if (headers == null) {
                throw new NullPointerException("headers can't be null");
            }
            this.headers.putAll(headers);
            return this;
        }

        public Builder removeHeader(String name) {
            if (name == null) {
                throw new NullPointerException("name can't be null");
            }
            headers.remove(name);
            return this;
        }

        public Builder sizes(HttpSizes sizes) {
            this.sizes = sizes;
            return this;
        }

        /**
         * Missing required fields throw IllegalArgumentException here, not the
         * NullPointerException the setters throw.
         */
        public HttpRequest build() {
            Preconditions.checkArgument(url != null, "url can't be null");
            Preconditions.checkArgument(uid != null, "uid can't be null");
            Preconditions.checkArgument(method != null, "method can't be null");
            return new HttpRequest(this);
        }

    }

    /**
     * Takes the builder's fields as they are; the required-field checks live only in build.
     */
    public HttpRequest(Builder builder) {
        uid = builder.uid;
        url = builder.url;
        method = builder.method;
        body = builder.body;
        headers = builder.headers;
        sizes = builder.sizes;
    }

    public String getUid() {
        return uid;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public byte[] getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMethod() {
        return method;
    }

    public HttpSizes getSizes() {
        return sizes;
    }

    /**
     * Returns a new request with every other field unchanged, as HttpMonitor does to replace a
     * cached body with an empty array; the header map is shared with this request.
     */
    public HttpRequest withBody(byte[] newBody) {
        return newBuilder().body(newBody).build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpRequest that = (HttpRequest) o;

        // uid, url and method are compared without null checks, relying on build having required
        // them; sizes is compared null-safely.
        if (!uid.equals(that.uid)) return false;
        if (!url.equals(that.url)) return false;
        if (!method.equals(that.method)) return false;
        if (!Arrays.equals(body, that.body)) return false;
        if (!headers.equals(that.headers)) return false;
        return sizes != null ? sizes.equals(that.sizes) : that.sizes == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, with the body hashed by content through
        // Arrays.hashCode, so equal requests hash alike.
        int result = uid.hashCode() * 31;
        result = HashCombiner.combine(url, result, 31);
        result = HashCombiner.combine(method, result, 31);
        result = (Arrays.hashCode(body) + result) * 31;
        result = (headers.hashCode() + result) * 31;
        return result + (sizes != null ? sizes.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints the body as a full list of byte values such as [1, 2], so large bodies make long
        // strings.
        return "HttpRequest{" +
                "uid='" + uid + '\'' +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", body=" + Arrays.toString(body) +
                ", headers=" + headers +
                ", sizes=" + sizes +
                '}';
    }
}
