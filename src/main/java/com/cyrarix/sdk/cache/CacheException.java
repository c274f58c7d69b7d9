/*
 * Checked exception that carries either a message or a wrapped cause.
 */
package com.cyrarix.sdk.cache;

public final class CacheException extends Exception {
    public CacheException(String message) {
        super(message);
    }
    public CacheException(Throwable e) {
        super(e);
    }
}
