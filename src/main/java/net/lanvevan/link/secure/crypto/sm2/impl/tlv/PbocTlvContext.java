/*
 * Pairs a byte array with a read offset starting at 0; hasNext reports whether unread bytes remain
 * and throws when the array is null or empty.
 */
package net.lanvevan.link.secure.crypto.sm2.impl.tlv;

/**
 * <p>
 * Pboc标签上下文
 * </p>
 */
class PbocTlvContext {

    /**
     * tlv 字节数组上下文
     */
    byte[] data;

    /**
     * 位置
     */
    int offset = 0;


    PbocTlvContext(byte[] data) {
        this.data = data;
    }


    boolean hasNext() throws IllegalPbocTlvFormatException {
        if (data == null || data.length <= 0) {
            throw new IllegalPbocTlvFormatException("tlv bytes is null or empty");
        }
        return data.length > offset;
    }
}
