/*
 * Converts between Java integers and byte arrays using the byte order fixed in Contract,
 * big-endian, so 256 becomes {0, 0, 1, 0} and back.
 */
package com.quaviro.sled.tcp;

import java.nio.ByteBuffer;

public class BitConverter {
    public static byte[] getBytes(int i32) {
        return ByteBuffer.allocate(4).order(Contract.BYTE_ORDER).putInt(i32).array();
    }

    /**
     * The boxed argument is unboxed, so null throws NullPointerException.
     */
    public static byte[] getBytes(Long i64) {
        return ByteBuffer.allocate(8).order(Contract.BYTE_ORDER).putLong(i64).array();
    }

    public static byte[] getBytes(Short i16) {
        return ByteBuffer.allocate(2).order(Contract.BYTE_ORDER).putShort(i16).array();
    }

    public static int toInt32(byte[] buf) {
        return ByteBuffer.wrap(buf).order(Contract.BYTE_ORDER).getInt();
    }

    public static int toInt32(byte[] buf, int srcOffset) {
        // wrap positions the buffer at srcOffset, so buf {9, 0, 0, 1, 0} with srcOffset 1 reads
        // 256. Fewer than four bytes from the offset throws.
        return ByteBuffer.wrap(buf, srcOffset,4).order(Contract.BYTE_ORDER).getInt();
    }
}
