/*
 * Byte-array encrypt and decrypt under a caller-supplied key; JavaSM4 implements it.
 */
package net.lanvevan.link.secure.crypto.sm4;

public interface SM4 {
    byte[] encrypt(byte[] secretKey, byte[] data);

    byte[] decrypt(byte[] secretKey, byte[] data);
}
