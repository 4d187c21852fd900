package org.cyletra.islab.islabv13.model;

import java.io.Serializable;

/**
 * One encrypted peer-to-peer message as it travels: type 1 when it reuses the session (ephemeral)
 * keys, type 2 when it opens a session from the signed pre-keys; times counts the messages sent on
 * the session; fingerPrintA and fingerPrintB name the sender's and the receiver's signed pre-keys.
 */
public class DataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public int times;
    public byte[] cipher;
    public byte[] ephemeralPubKey;
    public byte[] fingerPrintA;
    public byte[] fingerPrintB;

    public DataInfo(int type, int times, byte[] cipher, byte[] fingerPrintA, byte[] fingerPrintB) {
        this.type = type;
        this.times = times;
        this.cipher = cipher;
        this.fingerPrintA = fingerPrintA;
        this.fingerPrintB = fingerPrintB;
    }
}
