package com.cyrarix.sdk.report;

/**
 * The reporter of the Error that follows blocks the caller until each report is sent or fails.
 */
public interface ErrorReporter {

    /**
     * Reports normal Error
     */
    void reportError(Throwable exception);

    /**
     * Reports Errors that happened right before App crash
     */
    void reportCrash(Throwable exception);
}
