/*
 * Reads the protocol and cipher suite names that the JVM's default SSLContext enables by default,
 * and wraps them in an SslInfo.
 */
package com.cyrarix.sdk.infosource;

import com.cyrarix.sdk.info.SslInfo;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Reads the protocols and cipher suites of the default TLS context.
 */
public class SslInfoSource implements InfoSource<SslInfo> {

    @Override
    public SslInfo get() {
        try {
            SSLParameters parameters = SSLContext.getDefault().getDefaultSSLParameters();
            return new SslInfo(Arrays.asList(parameters.getProtocols()), Arrays.asList(parameters.getCipherSuites()));
        } catch (NoSuchAlgorithmException e) {
            // The default context should always exist, so the checked exception from getDefault is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
