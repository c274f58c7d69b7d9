/*
 * Reports a throwable only when one of its stack frames, or a frame of any cause in its chain,
 * belongs to a class whose name starts with the prefix, which is the SDK package by default.
 */
package com.cyrarix.sdk.report;

import java.util.HashSet;
import java.util.Set;

public class PackageExceptionFilter implements ExceptionFilter {

    public final String packagePrefix;

    public PackageExceptionFilter() {
        this("com.cyrarix.sdk");
    }

    public PackageExceptionFilter(String packagePrefix) {
        this.packagePrefix = packagePrefix;
    }

    @Override
    public boolean shouldReport(Throwable t) {
        Set<Throwable> visited = new HashSet<>();
        // visited ends the walk on a cause cycle: a throwable seen twice stops the loop with
        // false.
        while (t != null && visited.add(t)) {
            if (hasPackageFrame(t)) {
                return true;
            }
            t = t.getCause();
        }
        return false;
    }

    public final boolean hasPackageFrame(Throwable t) {
        for (StackTraceElement frame : t.getStackTrace()) {
            if (frame.getClassName().startsWith(packagePrefix)) {
                return true;
            }
        }
        return false;
    }
}
