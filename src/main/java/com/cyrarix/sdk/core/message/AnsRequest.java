package com.cyrarix.sdk.core.message;

/**
 * A request answered with a value of type R.
 */
public interface AnsRequest<R> {
}
