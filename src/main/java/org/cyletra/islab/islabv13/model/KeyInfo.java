package org.cyletra.islab.islabv13.model;

/**
 * The local user's keys for the account and channel handshakes with the key server: a random nonce,
 * the identity pair, the server's public key, the signed pre-key id and pair, and one further
 * (pre-key or channel) pair.
 */
public class KeyInfo {
    public byte[] randomNumber;
    public byte[] identityPubKey;
    public byte[] identityPriKey;
    public byte[] serverPubKey;
    public byte[] signedPreKeyId;
    public byte[] signedPrePubKey;
    public byte[] signedPrePriKey;
    public byte[] ephemeralPubKey;
    public byte[] ephemeralPriKey;

    public KeyInfo(byte[] randomNumber, byte[] identityPubKey, byte[] identityPriKey, byte[] serverPubKey,
                   byte[] signedPreKeyId, byte[] signedPrePubKey, byte[] signedPrePriKey,
                   byte[] ephemeralPubKey, byte[] ephemeralPriKey) {
        this.randomNumber = randomNumber;
        this.identityPubKey = identityPubKey;
        this.identityPriKey = identityPriKey;
        this.serverPubKey = serverPubKey;
        this.signedPreKeyId = signedPreKeyId;
        this.signedPrePubKey = signedPrePubKey;
        this.signedPrePriKey = signedPrePriKey;
        this.ephemeralPubKey = ephemeralPubKey;
        this.ephemeralPriKey = ephemeralPriKey;
    }

    /** True when any part is missing; an empty array counts as given. */
    public boolean isNull() {
        return randomNumber == null || identityPubKey == null || identityPriKey == null || serverPubKey == null
                || signedPreKeyId == null || signedPrePubKey == null || signedPrePriKey == null
                || ephemeralPubKey == null || ephemeralPriKey == null;
    }
}
