package com.cyrarix.sdk.common;

/**
 * Pluggable retry delay policy; ExponentialBackoff is one implementation.
 */
public interface RetryDelayStrategy {

    /**
     * Delay to wait before the given attempt
     *
     * @param attemptCount number of the attempt
     * @return delay before that attempt
     */
    long delayFor(int attemptCount);
}
