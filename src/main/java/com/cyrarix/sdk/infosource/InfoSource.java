package com.cyrarix.sdk.infosource;

/**
 * Reads one part of the environment snapshot each time it is asked.
 */
public interface InfoSource<T> {
    T get();
}
