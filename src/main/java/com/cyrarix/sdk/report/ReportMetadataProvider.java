/*
 * Supplies a ReportMetadata snapshot on request.
 */
package com.cyrarix.sdk.report;

public interface ReportMetadataProvider {

    ReportMetadata getMetadata();
}
