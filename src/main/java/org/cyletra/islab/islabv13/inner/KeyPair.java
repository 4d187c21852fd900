package org.cyletra.islab.islabv13.inner;

import java.util.Arrays;

/** A public/private key pair. */
public class KeyPair {
    /** Length of a private key; generateKeyPair returns the public key followed by it. */
    public static final int PRIVATE_KEY_LENGTH = 32;

    private byte[] publicKey;
    private byte[] privateKey;

    public KeyPair() {
    }

    /** Splits generateKeyPair's output (public key, then the private key); null leaves both unset. */
    public KeyPair(byte[] keyInfo) {
        if (keyInfo != null && keyInfo.length > PRIVATE_KEY_LENGTH) {
            publicKey = Arrays.copyOf(keyInfo, keyInfo.length - PRIVATE_KEY_LENGTH);
            privateKey = Arrays.copyOfRange(keyInfo, keyInfo.length - PRIVATE_KEY_LENGTH, keyInfo.length);
        }
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }
}
