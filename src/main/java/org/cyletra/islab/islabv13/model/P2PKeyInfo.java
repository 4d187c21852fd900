package org.cyletra.islab.islabv13.model;

/**
 * The keys of one peer-to-peer encryption or decryption: times is the message count on the session;
 * type 1 uses the session (ephemeral) keys of both sides, type 0 opens the session from the local
 * signed pre-key and the target's signed pre-key and identity key.
 */
public class P2PKeyInfo {
    public int times;
    public byte[] identityPubKey;
    public byte[] identityPriKey;
    public byte[] oneTimePrePubKey;
    public byte[] oneTimePrePriKey;
    public byte[] signedPrePubKey;
    public byte[] signedPrePriKey;
    public byte[] ephemeralPubKey;
    public byte[] ephemeralPriKey;
    public byte[] targetEphemeralPubKey;
    public byte[] targetSignedPrePubKey;
    public byte[] targetIdentityPubKey;
    public int type;

    public P2PKeyInfo(int times, byte[] identityPubKey, byte[] identityPriKey,
                      byte[] oneTimePrePubKey, byte[] oneTimePrePriKey,
                      byte[] signedPrePubKey, byte[] signedPrePriKey,
                      byte[] ephemeralPubKey, byte[] ephemeralPriKey,
                      byte[] targetEphemeralPubKey,
                      byte[] targetSignedPrePubKey, byte[] targetIdentityPubKey, int type) {
        this.times = times;
        this.identityPubKey = identityPubKey;
        this.identityPriKey = identityPriKey;
        this.oneTimePrePubKey = oneTimePrePubKey;
        this.oneTimePrePriKey = oneTimePrePriKey;
        this.signedPrePubKey = signedPrePubKey;
        this.signedPrePriKey = signedPrePriKey;
        this.ephemeralPubKey = ephemeralPubKey;
        this.ephemeralPriKey = ephemeralPriKey;
        this.targetEphemeralPubKey = targetEphemeralPubKey;
        this.targetSignedPrePubKey = targetSignedPrePubKey;
        this.targetIdentityPubKey = targetIdentityPubKey;
        this.type = type;
    }

    /** True when any key is missing; an empty array counts as given. */
    public boolean isNull() {
        return identityPubKey == null || identityPriKey == null || oneTimePrePubKey == null || oneTimePrePriKey == null
                || signedPrePubKey == null || signedPrePriKey == null || ephemeralPubKey == null || ephemeralPriKey == null
                || targetEphemeralPubKey == null || targetSignedPrePubKey == null || targetIdentityPubKey == null;
    }
}
