/*
 * Retry delay: 0 for attempt 0, then 100·e^(n−1) truncated, e.g. 100, 271, 738.
 */
package com.cyrarix.sdk.common;

public class ExponentialBackoff implements RetryDelayStrategy {

    @Override
    public long delayFor(int attemptCount) {
        if (attemptCount == 0) {
            return 0;
        } else {
            return (long) (100L * Math.exp(attemptCount - 1));
        }
    }
}
