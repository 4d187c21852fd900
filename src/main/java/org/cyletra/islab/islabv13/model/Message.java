package org.cyletra.islab.islabv13.model;

import java.io.Serializable;

/**
 * A text (or key) message with the status of its last processing step: 2 before encryption, 0 after
 * it, 1 after decryption, other values for the failures in Constants. It is serialized as it stands
 * when it carries a media key.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int status;
    private final byte[] message;

    public Message(int status, byte[] message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getMessage() {
        return message;
    }
}
