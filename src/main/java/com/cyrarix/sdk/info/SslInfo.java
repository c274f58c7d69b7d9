package com.cyrarix.sdk.info;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The TLS protocols and cipher suites that a default connection offers.
 */
public final class SslInfo {

    @JsonProperty("protocols")
    public final List<String> protocols;

    @JsonProperty("cipher_suites")
    public final List<String> cipherSuites;

    public SslInfo(List<String> protocols, List<String> cipherSuites) {
        this.protocols = protocols;
        this.cipherSuites = cipherSuites;
    }
}
