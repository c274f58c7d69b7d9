/*
 * CryptoManager used when encryption is off. It reports itself disabled and ignores saving or
 * removing client keys. Every encrypt, decrypt, handshake or key-providing call throws a
 * RuntimeException.
 */
package com.cyrarix.sdk.crypto;

import com.cyrarix.sdk.encryption.CryptoManager;

public class DisabledCryptoManager implements CryptoManager {

    /**
     * A fresh exception is built on each call, so its stack trace shows the method that was
     * called.
     */
    private static RuntimeException encryptionError() {
        return new RuntimeException("Encryption is not allowed");
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void saveClientSDKCPublicKey(int requestId, byte[] clientId, byte[] sdkcPublicKey) {
        // Do nothing
    }

    @Override
    public byte[] encryptOutgoingData(byte[] data) {
        throw encryptionError();
    }

    @Override
    public byte[] handshake(int requestId, byte[] clientId, byte[] ssHandshake) {
        throw encryptionError();
    }

    @Override
    public byte[] encryptResponsePayload(int requestId, byte[] data) {
        throw encryptionError();
    }

    @Override
    public byte[] decryptRequestPayload(int requestId, byte[] encrypted) {
        throw encryptionError();
    }

    @Override
    public byte[] provideEncryptedSDKCPublicKey() {
        throw encryptionError();
    }

    @Override
    public void removeClientPublicKey(int requestId) {
        // Do nothing
    }
}
