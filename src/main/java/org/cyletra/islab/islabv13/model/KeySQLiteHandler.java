package org.cyletra.islab.islabv13.model;

/** Result of a key lookup: status "SUCCESS" or "NotFind", the key, and the identity (or public) key beside it. */
public class KeySQLiteHandler {
    public String status;
    public byte[] key;
    public byte[] identityKey;

    public KeySQLiteHandler(String status, byte[] key, byte[] identityKey) {
        this.status = status;
        this.key = key;
        this.identityKey = identityKey;
    }
}
