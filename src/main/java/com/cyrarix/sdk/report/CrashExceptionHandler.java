/*
 * Installs a process-wide uncaught exception handler that sends crashes accepted by an
 * ExceptionFilter to an ErrorReporter. It then hands every exception on to the default handler
 * that was set before install, so that handler still runs after the report.
 */
package com.cyrarix.sdk.report;

import com.cyrarix.sdk.core.util.CyrarixLogger;

public final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final ErrorReporter reporter;
    public final ExceptionFilter filter;

    public CrashExceptionHandler(ErrorReporter errorReporter,
                                 ExceptionFilter filter) {
        // Captured at construction, so install must run after any handler it should chain to; the
        // value may be null.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.reporter = errorReporter;
        this.filter = filter;
    }

    public static void install(ErrorReporter reporter,
                               ExceptionFilter filter) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(reporter, filter));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (filter.shouldReport(ex)) {
            reporter.reportCrash(ex);
            CyrarixLogger.d("Handle uncaught exception thread=%s", thread);
            CyrarixLogger.d(ex);
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
