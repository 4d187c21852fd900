/*
 * Wraps native routines that create key pairs, signatures and hashes, and builds signed pre-key
 * records from them. generateSignedPreKey makes a fresh pair, signs its public key with the
 * identity private key and takes an 8-byte fingerprint from the public key's hash.
 */
package org.cyletra.islab.islabv13.inner;

import java.security.InvalidKeyException;
import java.util.Random;

import org.cyletra.islab.islabv13.model.SignedPreKeyInfo;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;

/**
 * Helper class for generating keys of different types.
 */
public class KeyHelper {

    private KeyHelper() {
    }

    /**
     * Generate an identity key pair.
     *
     * @return the generated key pair.
     */
    public static KeyPair generateIdentityKeyPair() {
        byte[] keyInfo = NativeMethodChecker.generateKeyPair();
        return new KeyPair(keyInfo);
    }

    /**
     * Generate a signed pre key, valid for seven days.
     *
     * @param identityKeyPair   the local client's identity key pair.
     * @param signedPreKeyId    the prekey id to assign the generated signed prekey
     * @return the generated signed prekey record
     */
    public static SignedPreKeyInfo generateSignedPreKey(KeyPair identityKeyPair, int signedPreKeyId) throws InvalidKeyException {

        // A fresh pair on every call; only its public key is signed, which binds it to
        // identityKeyPair.
        byte[] keyInfo = NativeMethodChecker.generateKeyPair();
        KeyPair keyPair = new KeyPair(keyInfo);
        byte[] signature = generateSignature(keyPair.getPublicKey(), identityKeyPair.getPrivateKey());
        byte[] hash = NativeMethodChecker.generateHash(keyPair.getPublicKey());
        // The fingerprint is the first 8 bytes of the hash; arraycopy throws if the hash is
        // shorter than 8 bytes.
        byte[] fingerPrint = new byte[8];
        System.arraycopy(hash, 0, fingerPrint, 0, 8);
        // Validity is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in int arithmetic
        // before it is added to the long time; the clock is read twice, so the span can differ
        // slightly from exactly 7 days.
        return new SignedPreKeyInfo(signedPreKeyId, System.currentTimeMillis(), System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, keyPair.getPublicKey(), keyPair.getPrivateKey(), signature, identityKeyPair.getPublicKey(), fingerPrint);
    }

    public static byte[] generateSignature(byte[] targetPublicKey , byte[] privateKey){
        return NativeMethodChecker.generateSignature(targetPublicKey,privateKey);
    }
    /*
        产生随机字符串
            @param length 生成位数
            @return 返回生成的随机字符串
        */
    public static String generateRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";//生成字符串从此序列中取
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(62) yields indices 0 to 61, exactly the alphabet's length; a length of zero
            // or less returns an empty string.
            int num = random.nextInt(62);
            buf.append(str.charAt(num));
        }
        return buf.toString();
    }

    /**
     * ECDH 密钥协商函数
     */
    public static byte[] generateECDHKey(byte[] publicKey, byte[] privateKey){

        return null;
    }
}
