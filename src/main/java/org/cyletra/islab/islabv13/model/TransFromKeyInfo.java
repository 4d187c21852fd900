/*
 * Holds source and destination key bytes, integer origin and destination codes, and the two
 * matching string ids, all in public fields filled by the constructor.
 */
package org.cyletra.islab.islabv13.model;

public class TransFromKeyInfo {

    public byte[] srcKeyInfo;
    public byte[] destKeyInfo;
    public int sourceFrom;
    public int sendTo;
    public String sourceId;
    public String targetId;

    public TransFromKeyInfo(byte[] srcKeyInfo, byte[] destKeyInfo, int sourceFrom, int sendTo, String sourceId, String targetId) {
        this.srcKeyInfo = srcKeyInfo;
        this.destKeyInfo = destKeyInfo;
        this.sourceFrom = sourceFrom;
        this.sendTo = sendTo;
        this.sourceId = sourceId;
        this.targetId = targetId;
    }
}
