// Stand-in for the message encryption SDK's native library (libISlab-lib, behind
// org.cyletra.islab.islabv13.nativeInterface.NativeMethod), which can't be had. ISlab-lib.c beside this
// folder is built into libISlab-lib (see pom.xml) and hands each native call of NativeMethod to the method
// of the same name here. The work is done with the platform's crypto: P-256 key pairs (64-byte x||y public
// key, then the 32-byte private key), ECDSA signatures, SHA-256, AES-128-CBC (PKCS#7) for the symmetric
// and group ciphers, and an X3DH-like agreement for peer-to-peer messages. Key server answers are
// encrypted to a public key of the client (ECIES: an ephemeral public key, then AES under SHA-256 of the
// shared secret); the key server stand-in (stubs/server, Extras.java) uses the same helpers.
package org.cyletra.islab.islabv13.nativeInterface;

import org.cyletra.islab.islabv13.model.ChannelInfo;
import org.cyletra.islab.islabv13.model.ChannelUserInfo;
import org.cyletra.islab.islabv13.model.DataInfo;
import org.cyletra.islab.islabv13.model.KeyInfo;
import org.cyletra.islab.islabv13.model.P2PKeyInfo;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ISlabLib {
    static final SecureRandom RANDOM = new SecureRandom();

    // ---- key pairs, hashes, signatures ----

    public static byte[] generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            KeyPair pair = generator.generateKeyPair();
            return concat(rawPublic((ECPublicKey) pair.getPublic()), fixed(((ECPrivateKey) pair.getPrivate()).getS()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] generateHash(byte[] message) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] generateRandomNumber(int len) {
        byte[] bytes = new byte[len];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    public static byte[] generateSignature(byte[] message, byte[] privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey(privateKey));
            signature.update(message);
            return signature.sign();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- symmetric and group ciphers (the key comes first, whatever the declared names say) ----

    public static byte[] symmetricEncryption(byte[] key, byte[] message) {
        return aes(Cipher.ENCRYPT_MODE, key, message);
    }

    public static byte[] symmetricDecryption(byte[] key, byte[] ciphertext) {
        return aes(Cipher.DECRYPT_MODE, key, ciphertext);
    }

    public static byte[] generateGroupKey(byte[] keyPassword, byte[] userId) {
        return Arrays.copyOf(generateHash(concat(keyPassword, userId)), 16);
    }

    /** The key's fingerprint (8 bytes), then the cipher text. */
    public static byte[] encryptGroupMessage(byte[] key, byte[] message) {
        byte[] cipher = aes(Cipher.ENCRYPT_MODE, key, message);
        return cipher == null ? null : concat(Arrays.copyOf(generateHash(key), 8), cipher);
    }

    public static byte[] decryptGroupMessage(byte[] key, byte[] message) {
        return message.length < 8 ? null : aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(message, 8, message.length));
    }

    // ---- key server handshakes ----

    /** The account registration as the key server reads it: the account's JSON (public keys only). */
    public static byte[] accountMessagePrehandle(byte[] myKey, KeyInfo userKeyInfo) {
        return myKey;
    }

    /** The key server's answer is encrypted to the identity key. */
    public static byte[] accountMessageHandle(KeyInfo userKeyInfo, byte[] accountServerMessage) {
        return eciesDecrypt(userKeyInfo.identityPriKey, accountServerMessage);
    }

    /** The channel request carries the channel public key; the nonce stays with the client. */
    public static ChannelInfo channelSessionPrehandle(KeyInfo userKeyInfo, ChannelUserInfo opponentInfo) {
        return new ChannelInfo(userKeyInfo.ephemeralPubKey, generateRandomNumber(16));
    }

    /** The session key comes encrypted to the channel key. */
    public static byte[] channelSessionHandle(KeyInfo keyInfo, byte[] serverInfo, byte[] macKey) {
        return eciesDecrypt(keyInfo.ephemeralPriKey, serverInfo);
    }

    // ---- peer-to-peer ----

    /**
     * Type 1 continues a session: one agreement between the two session keys. Type 0 opens one from
     * the receiver's signed pre-key and identity key (DataInfo type 2, which names both signed
     * pre-keys by fingerprint).
     */
    public static DataInfo p2pMessageEncrypt(P2PKeyInfo k, byte[] plaintext) {
        try {
            if (k.type == 1) {
                byte[] key = messageKey(dh(k.ephemeralPriKey, k.targetEphemeralPubKey), k.times);
                return new DataInfo(1, k.times, aes(Cipher.ENCRYPT_MODE, key, plaintext), new byte[0], new byte[0]);
            }
            byte[] shared = concat(concat(dh(k.identityPriKey, k.targetSignedPrePubKey), dh(k.ephemeralPriKey, k.targetIdentityPubKey)),
                    dh(k.ephemeralPriKey, k.targetSignedPrePubKey));
            return new DataInfo(2, k.times, aes(Cipher.ENCRYPT_MODE, messageKey(shared, k.times), plaintext),
                    Arrays.copyOf(generateHash(k.signedPrePubKey), 8), Arrays.copyOf(generateHash(k.targetSignedPrePubKey), 8));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] p2pMessageDecrypt(P2PKeyInfo k, byte[] ciphertext) {
        try {
            byte[] shared = k.type == 1 ? dh(k.ephemeralPriKey, k.targetEphemeralPubKey)
                    : concat(concat(dh(k.signedPrePriKey, k.targetIdentityPubKey), dh(k.identityPriKey, k.targetEphemeralPubKey)),
                    dh(k.signedPrePriKey, k.targetEphemeralPubKey));
            return aes(Cipher.DECRYPT_MODE, messageKey(shared, k.times), ciphertext);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] messageKey(byte[] shared, int times) {
        return Arrays.copyOf(generateHash(concat(shared, BigInteger.valueOf(times).toByteArray())), 16);
    }

    // ---- helpers (also used by the key server stand-in) ----

    public static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(Arrays.copyOf(generateHash(key), 16)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** An ephemeral public key (64 bytes), then the data under AES with SHA-256 of the agreement. */
    public static byte[] eciesEncrypt(byte[] publicKey, byte[] data) {
        byte[] ephemeral = generateKeyPair();
        byte[] ephemeralPublic = Arrays.copyOf(ephemeral, 64);
        byte[] key = generateHash(dh(Arrays.copyOfRange(ephemeral, 64, 96), publicKey));
        return concat(ephemeralPublic, aes(Cipher.ENCRYPT_MODE, key, data));
    }

    public static byte[] eciesDecrypt(byte[] privateKey, byte[] message) {
        if (privateKey == null || message == null || message.length <= 64) return null;
        byte[] key = generateHash(dh(privateKey, Arrays.copyOf(message, 64)));
        return aes(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(message, 64, message.length));
    }

    static byte[] dh(byte[] privateKey, byte[] publicKey) {
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(privateKey(privateKey));
            agreement.doPhase(publicKey(publicKey), true);
            return agreement.generateSecret();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static ECParameterSpec curve() throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }

    static PrivateKey privateKey(byte[] raw) throws Exception {
        return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(new BigInteger(1, raw), curve()));
    }

    static PublicKey publicKey(byte[] raw) throws Exception {
        ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOf(raw, 32)), new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, curve()));
    }

    static byte[] rawPublic(ECPublicKey key) {
        return concat(fixed(key.getW().getAffineX()), fixed(key.getW().getAffineY()));
    }

    static byte[] fixed(BigInteger n) {
        byte[] b = n.toByteArray();
        byte[] out = new byte[32];
        int len = Math.min(b.length, 32);
        System.arraycopy(b, b.length - len, out, 32 - len, len);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }
}
