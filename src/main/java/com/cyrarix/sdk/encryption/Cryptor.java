package com.cyrarix.sdk.encryption;

/**
 * Encrypts what the SDK sends and decrypts the requests it receives.
 */
public interface Cryptor {
    byte[] encryptOutgoingData(byte[] data);

    byte[] encryptResponsePayload(int requestId, byte[] data);

    byte[] decryptRequestPayload(int requestId, byte[] encrypted);
}
