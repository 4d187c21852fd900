package com.quaviro.sdk.disk;

import java.util.zip.Checksum;

/**
 * Checksum with the layout value = (Sum2 << 16) | Sum1. Each sum stays below BASE, so getValue()
 * fits in 32 bits.
 */
public class BingoAdler32 implements Checksum {

    /*
     * Adler-32 style checksum:
     * value = Sum2 * 65536 + Sum1
     * where Sum1 is the sum of all bytes and Sum2 is the sum of all Sum1
     * values after each byte has been read.
     * Both sums start at 0 and are reduced modulo BASE.
     */

    private long value = 0;

    /*
     * Constants
     *
     * BASE - modulus applied to both sums
     * NMAX - largest n such that 255n(n+1)/2 + (n+1)(BASE-1) <= 2^32-1
     */
    private static final int BASE = 65536, NMAX = 5552;


    public void update(int b) {
        long two_byte = b & 0x000000FF;
        long s1 = (value & 0x0000FFFF);
        long s2 = ((value & 0xFFFF0000) >> 16);

        s1 = s1 + two_byte;
        two_byte = s1 + s2;
        s2 = (two_byte % BASE) <<16;
        s1 = s1 % BASE;
        value = s1 | s2;
    }

/**
 * Reduces both sums only after each block of at most NMAX bytes, so no modulo is needed per byte.
 * Example: 6000 bytes are reduced after 5552 bytes and again after the remaining 448.
 */
public void update(byte[] b, int off, int len) {
    int temp;
    long s2 = ((value & 0xFFFF0000) >> 16);
    long s1 = (value & 0x0000FFFF);
    while (len > 0) {
        temp = (len < NMAX ? len : NMAX);
        len -= temp;
        // The do-while reads at least one byte per block; a len of 0 skips the outer loop
        // entirely.
        do {
            s1 = s1 + (b[off++] & 0x00FF);
            s2 = s2 + s1;
        } while ((--temp) > 0);
        s1 = s1 % BASE;
        s2 = s2 % BASE;
    }
    value = (s2 << 16) | s1;
}

    public void reset() {
        value = 0;
    }

    public long getValue() {
        // Masks to the low 32 bits as an unsigned value.
        return value & 0xFFFFFFFFL;
    }

}
