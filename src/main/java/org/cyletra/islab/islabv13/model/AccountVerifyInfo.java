package org.cyletra.islab.islabv13.model;

/**
 * What the account registration tells the key server (sent as JSON, byte arrays in Base64): who the
 * user is and the public halves of the identity, signed pre-key and pre-key, with the signed
 * pre-key's lifetime, signature and fingerprint.
 */
public class AccountVerifyInfo {
    public String code;
    public String from;
    public String openId;
    public long signedPreKeyCreateTime;
    public long signedPreKeyExpireTime;
    public byte[] signature;
    public byte[] identityPublicKey;
    public byte[] signedPrePublicKey;
    public byte[] preKeyPublicKey;
    public byte[] fingerPrint;

    public AccountVerifyInfo(String code, String from, String openId, long signedPreKeyCreateTime, long signedPreKeyExpireTime,
                             byte[] signature, byte[] identityPublicKey, byte[] signedPrePublicKey, byte[] preKeyPublicKey,
                             byte[] fingerPrint) {
        this.code = code;
        this.from = from;
        this.openId = openId;
        this.signedPreKeyCreateTime = signedPreKeyCreateTime;
        this.signedPreKeyExpireTime = signedPreKeyExpireTime;
        this.signature = signature;
        this.identityPublicKey = identityPublicKey;
        this.signedPrePublicKey = signedPrePublicKey;
        this.preKeyPublicKey = preKeyPublicKey;
        this.fingerPrint = fingerPrint;
    }
}
