/*
 * Builds a CryptoManager from a private key given as text.
 */
package com.cyrarix.sdk.encryption.handler;

import com.cyrarix.sdk.encryption.CryptoManager;

public interface CryptoManagerFactory {
    CryptoManager createCryptoManager(String privateKey);
}
