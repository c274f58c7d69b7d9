package com.cyrarix.sdk.report;

import com.cyrarix.sdk.j.Event2;

/**
 * Builds the report of an error or a crash.
 */
public interface EventBuilder {
    void setMetadataProvider(ReportMetadataProvider provider);

    Event2 buildError(Throwable throwable);

    Event2 buildCrash(Throwable throwable);
}
