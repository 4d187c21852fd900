package net.lanvevan.link.secure.crypto.sm4.impl;

import java.io.ByteArrayOutputStream;

/**
 * The SM4 block cipher (GB/T 32907: 128-bit blocks and keys, 32 rounds) in CBC mode, with PKCS#7 padding when
 * the context asks for it. The set-key step fills the context's round keys (reversed for decryption).
 */
public class SM4Impl {
    public static final int SM4_ENCRYPT = 1;
    public static final int SM4_DECRYPT = 0;

    private static final byte[] SBOX = bytes(
            "d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa44132649860699"
            + "9c4250f491ef987a33540b43edcfac62e4b31ca9c908e89580df94fa758f3fa6"
            + "4707a7fcf37317ba83593c19e6854fa8686b81b27164da8bf8eb0f4b70569d35"
            + "1e240e5e6358d1a225227c3b01217887d40046579fd327524c3602e7a0c4c89e"
            + "eabf8ad240c738b5a3f7f2cef96115a1e0ae5da49b341a55ad933230f58cb1e3"
            + "1df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b51"
            + "8d1baf92bbddbc7f11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b0"
            + "8969974a0c96777e65b9f109c56ec68418f07dec3adc4d2079ee5f3ed7cb3948");
    private static final int[] FK = {0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc};

    private static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++)
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    private static int tau(int a) {
        return (SBOX[(a >>> 24) & 0xff] & 0xff) << 24 | (SBOX[(a >>> 16) & 0xff] & 0xff) << 16
                | (SBOX[(a >>> 8) & 0xff] & 0xff) << 8 | (SBOX[a & 0xff] & 0xff);
    }

    /** The round transformation T: the S-boxes, then the linear mix L. */
    private static int t(int a) {
        int b = tau(a);
        return b ^ Integer.rotateLeft(b, 2) ^ Integer.rotateLeft(b, 10) ^ Integer.rotateLeft(b, 18) ^ Integer.rotateLeft(b, 24);
    }

    /** The key schedule's T', with the lighter mix L'. */
    private static int tKey(int a) {
        int b = tau(a);
        return b ^ Integer.rotateLeft(b, 13) ^ Integer.rotateLeft(b, 23);
    }

    private static int ck(int i) {
        int v = 0;
        for (int j = 0; j < 4; j++)
            v = v << 8 | ((4 * i + j) * 7) & 0xff;
        return v;
    }

    private static int word(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }

    private static void putWord(int v, byte[] b, int off) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static void setKey(long[] sk, byte[] key) throws Exception {
        if (key == null || key.length != 16)
            throw new Exception("SM4 key must be 16 bytes");
        int[] k = new int[36];
        for (int i = 0; i < 4; i++)
            k[i] = word(key, 4 * i) ^ FK[i];
        for (int i = 0; i < 32; i++) {
            k[i + 4] = k[i] ^ tKey(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck(i));
            sk[i] = k[i + 4] & 0xffffffffL;
        }
    }

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) throws Exception {
        ctx.mode = SM4_ENCRYPT;
        setKey(ctx.sk, key);
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) throws Exception {
        ctx.mode = SM4_DECRYPT;
        setKey(ctx.sk, key);
        for (int i = 0; i < 16; i++) {
            long swap = ctx.sk[i];
            ctx.sk[i] = ctx.sk[31 - i];
            ctx.sk[31 - i] = swap;
        }
    }

    /** One 16-byte block through the 32 rounds with the context's round keys. */
    private static void oneRound(long[] sk, byte[] in, int inOff, byte[] out, int outOff) {
        int[] x = new int[36];
        for (int i = 0; i < 4; i++)
            x[i] = word(in, inOff + 4 * i);
        for (int i = 0; i < 32; i++)
            x[i + 4] = x[i] ^ t(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ (int) sk[i]);
        for (int i = 0; i < 4; i++)
            putWord(x[35 - i], out, outOff + 4 * i);
    }

    /**
     * CBC over input with the 16-byte iv (which is updated to the last cipher block). Encryption pads the input
     * first and decryption strips the padding after, when the context says so.
     */
    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input) throws Exception {
        if (iv == null || iv.length != 16)
            throw new Exception("SM4 iv must be 16 bytes");
        if (input == null)
            throw new Exception("no input");
        if (ctx.isPadding && ctx.mode == SM4_ENCRYPT)
            input = padding(input);
        if (input.length % 16 != 0)
            throw new Exception("SM4 input must be whole 16-byte blocks");
        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
        byte[] block = new byte[16];
        byte[] result = new byte[16];
        for (int off = 0; off < input.length; off += 16) {
            if (ctx.mode == SM4_ENCRYPT) {
                for (int i = 0; i < 16; i++)
                    block[i] = (byte) (input[off + i] ^ iv[i]);
                oneRound(ctx.sk, block, 0, result, 0);
                System.arraycopy(result, 0, iv, 0, 16);
            } else {
                oneRound(ctx.sk, input, off, block, 0);
                for (int i = 0; i < 16; i++)
                    result[i] = (byte) (block[i] ^ iv[i]);
                System.arraycopy(input, off, iv, 0, 16);
            }
            out.write(result, 0, 16);
        }
        byte[] output = out.toByteArray();
        if (ctx.isPadding && ctx.mode == SM4_DECRYPT)
            output = unpadding(output);
        return output;
    }

    /** PKCS#7: 1 to 16 bytes, each holding the count. */
    private static byte[] padding(byte[] input) {
        int p = 16 - input.length % 16;
        byte[] out = new byte[input.length + p];
        System.arraycopy(input, 0, out, 0, input.length);
        for (int i = input.length; i < out.length; i++)
            out[i] = (byte) p;
        return out;
    }

    private static byte[] unpadding(byte[] input) throws Exception {
        int p = input.length == 0 ? 0 : input[input.length - 1] & 0xff;
        if (p < 1 || p > 16 || p > input.length)
            throw new Exception("bad SM4 padding");
        byte[] out = new byte[input.length - p];
        System.arraycopy(input, 0, out, 0, out.length);
        return out;
    }
}
