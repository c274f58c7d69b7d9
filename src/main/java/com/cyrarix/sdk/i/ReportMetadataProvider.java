package com.cyrarix.sdk.i;

/**
 * Source of ReportMetadata. Implementations decide how and when it is built.
 */
public interface ReportMetadataProvider {

    ReportMetadata getMetadata();
}
