/*
 * Holds one signed pre-key record in public mutable fields: its integer id, creation and expiry
 * times, public and private key bytes, signature, identity public key and fingerprint.
 */
package org.cyletra.islab.islabv13.model;

public class SignedPreKeyInfo {
    public long createTime;
    public long expireTime;
    public int id;
    public byte[] privateKey;
    public byte[] publicKey;
    public byte[] signature;
    public byte[] identityPubKey;
    public byte[] fingerPrint;

    /**
     * Stores the given array references directly, so later changes to a caller's array show
     * through these fields.
     */
    public SignedPreKeyInfo(int id, long createTime, long expireTime, byte[] publicKey, byte[] privateKey, byte[] signature, byte[] identityPubKey, byte[] fingerPrint) {
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.id = id;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.signature = signature;
        this.identityPubKey = identityPubKey;
        this.fingerPrint = fingerPrint;
    }

}
