package com.cyrarix.sdk.encryption;

/**
 * Keys and the handshake of the encrypted protocol, besides the Cryptor's work.
 */
public interface CryptoManager extends Cryptor {
    boolean isEnabled();

    void saveClientSDKCPublicKey(int requestId, byte[] clientId, byte[] sdkcPublicKey);

    byte[] handshake(int requestId, byte[] clientId, byte[] ssHandshake);

    byte[] provideEncryptedSDKCPublicKey();

    void removeClientPublicKey(int requestId);
}
