package org.cyletra.islab.islabv13.model;

import java.util.List;

/**
 * Files to encrypt or decrypt, paired by index (srcFiles[i] is written to destFiles[i]), the
 * serialized key message that carries their file key, and the processing status.
 */
public class MediaMessage {
    public List<String> srcFiles;
    public List<String> destFiles;
    public byte[] keyInfo;
    public int status;

    public MediaMessage(List<String> srcFiles, List<String> destFiles, byte[] keyInfo, int status) {
        this.srcFiles = srcFiles;
        this.destFiles = destFiles;
        this.keyInfo = keyInfo;
        this.status = status;
    }
}
