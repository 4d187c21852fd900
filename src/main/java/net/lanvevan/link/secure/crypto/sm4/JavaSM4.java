/*
 * Implements SM4 by building a fresh SM4_Context and SM4Impl on every call, loading the key, then
 * calling sm4_crypt_cbc with padding on and a copy of the stored IV; any exception comes back
 * wrapped in a RuntimeException.
 */
package net.lanvevan.link.secure.crypto.sm4;

import java.util.Arrays;

import net.lanvevan.link.secure.crypto.sm4.impl.SM4Impl;
import net.lanvevan.link.secure.crypto.sm4.impl.SM4_Context;

public class JavaSM4 implements SM4 {

    private byte[] iv;

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it affect later calls.
     */
    public JavaSM4(byte[] iv) {
        this.iv = iv;
    }

    @Override
    public byte[] encrypt(byte[] secretKey, byte[] data) {
        SM4_Context ctx = new SM4_Context();
        ctx.isPadding = true;
        ctx.mode = 1;

        SM4Impl sm4 = new SM4Impl();
        try {
            sm4.sm4_setkey_enc(ctx, secretKey);
            // Passing a copy keeps the stored IV unchanged whatever the cipher does with its
            // argument.
            return sm4.sm4_crypt_cbc(ctx, Arrays.copyOf(iv, iv.length), data);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public byte[] decrypt(byte[] secretKey, byte[] data) {
        SM4_Context ctx = new SM4_Context();
        ctx.isPadding = true;
        ctx.mode = 0;

        SM4Impl sm4 = new SM4Impl();
        try {
            sm4.sm4_setkey_dec(ctx, secretKey);
            return sm4.sm4_crypt_cbc(ctx, Arrays.copyOf(iv, iv.length), data);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
