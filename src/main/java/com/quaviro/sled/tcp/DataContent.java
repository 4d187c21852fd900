package com.quaviro.sled.tcp;

import java.io.Serializable;

/**
 * One item of a package's payload: its declared length and its bytes. A new, empty item has the
 * length -1 until its length prefix is read.
 */
public class DataContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private int length = -1;
    private byte[] data;

    public DataContent() {
    }

    public DataContent(byte[] data) {
        setData(data);
    }

    public byte[] getData() {
        return data;
    }

    /** Sets the bytes; the length follows them. */
    public void setData(byte[] data) {
        this.data = data;
        this.length = data == null ? -1 : data.length;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
