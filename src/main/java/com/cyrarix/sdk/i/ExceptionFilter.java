package com.cyrarix.sdk.i;

/**
 * Decides whether an uncaught exception goes to the reporter.
 */
public interface ExceptionFilter {

    boolean shouldReport(Throwable t);

}
