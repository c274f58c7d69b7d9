/*
 * Chooses a CryptoManager based on whether an optional encryption factory could be loaded by
 * reflection when this class was initialised. With the factory, a null key yields the disabled
 * manager and any other key goes to the factory. Without it, a non-null key throws and a null key
 * yields the disabled manager.
 */
package com.cyrarix.sdk.connection;

import com.cyrarix.sdk.crypto.DisabledCryptoManager;
import com.cyrarix.sdk.encryption.CryptoManager;
import com.cyrarix.sdk.encryption.handler.CryptoManagerFactory;

/**
 * Loads encryption module if it exists
 */
public final class CryptoManagerLoader implements CryptoManagerFactory {

    public static CryptoManagerFactory factory = null;

    static {
        try {
            // Any Throwable, such as the class being absent or its constructor failing, leaves
            // factory null.
            factory = (CryptoManagerFactory) Class.forName("com.cyrarix.sdk.encryption.EncryptionModuleFactory", false, CryptoManagerFactory.class.getClassLoader()).getConstructor().newInstance();
        } catch (Throwable ignored) {} //NOPMD
    }

    @Override
    public CryptoManager createCryptoManager(String privateKey) {
        CryptoManagerFactory loadedFactory = factory;
        if (loadedFactory != null) {
            if (privateKey == null) {
                return new DisabledCryptoManager();
            }
            return loadedFactory.createCryptoManager(privateKey);
        }
        if (privateKey != null) {
            throw new RuntimeException("To use encryption you have to add `com.cyrarix:android-sdk-encryption` module to dependencies");
        }
        return new DisabledCryptoManager();
    }
}
