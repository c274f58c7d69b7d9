/*
 * Decides for each throwable whether CrashExceptionHandler reports it.
 */
package com.cyrarix.sdk.report;

public interface ExceptionFilter {

    boolean shouldReport(Throwable t);

}
