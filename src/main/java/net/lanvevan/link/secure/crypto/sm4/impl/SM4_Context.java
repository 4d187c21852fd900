/*
 * Mutable state handed to SM4Impl: mode number, padding flag and a 32-element sk array.
 */
package net.lanvevan.link.secure.crypto.sm4.impl;

public class SM4_Context {
    public int mode = 1;

    public boolean isPadding = true;

    public long[] sk = new long[32];
}
