/*
 * Keeps a per-install AES-GCM key usable across runs by wrapping it with an RSA key pair held in
 * the Android keystore under a fixed alias. initOnce must run first. It opens the keystore and,
 * only when the alias is missing, generates the RSA pair, then a random AES key and IV that it
 * saves in private preferences, with the key RSA-encrypted. encAES and decAES check that initOnce
 * succeeded and then RSA-decrypt the stored key on every call. One process-wide instance comes
 * from a lazily loaded holder class.
 */
package org.cyletra.islab.islabv13.inner;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * 使用非对称加密的公钥和私钥去加密对称加密算法中使用的密钥和偏移量
 * 在需要使用密钥时用私钥解密，由于单例只会保存一份在本地
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class KStoreRSA {

    private static final String KEYSTORE_ALIAS = "KEYSTORE_DEMO";
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String KEY_ALGORITHM_RSA = KeyProperties.KEY_ALGORITHM_RSA;
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH = 16;
    /**
     * Claimed by the first initOnce call and cleared again if that call throws, so it also serves
     * as the initialized flag that encAES and decAES check.
     */
    private final AtomicBoolean onceDo = new AtomicBoolean(false);
    private KeyStore mKeyStore;
    private SharedPreferences mSharedPrefs;

    private KStoreRSA() {

    }

    /**
     * 静态内部类单例
     *
     * @return instance, 线程安全, 减少闭锁开销
     */
    public static KStoreRSA getInstance() {
        return KStoreRSA.InstanceHolder.instance;
    }

    public boolean initOnce(Context ctx) {
        // Only the caller that flips the flag from false to true runs setup; later callers go
        // straight to returning the current flag.
        if (onceDo.compareAndSet(false, true)) {

            try {
                mSharedPrefs = ctx.getSharedPreferences("_sp_RSA->AES(key,iv)",
                        Context.MODE_PRIVATE);
                mKeyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
                // An existing alias means the key pair and the wrapped AES key were made on an
                // earlier run, so nothing is regenerated and the saved preferences are reused.
                if (isExistsAlready()) {
                    return true;
                }
                init(ctx);
                return true;

            } catch (Exception e) {
                // Reset so that a later initOnce call can retry instead of being locked out; this
                // call then returns false.
                onceDo.set(false);
                e.printStackTrace();
            }
        }
        return onceDo.get();
    }

    private void init(Context ctx) throws Exception {
        KeyPairGenerator kpGenerator = KeyPairGenerator.getInstance(
                KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);

        // API 23 and up describe the key with KeyGenParameterSpec; the PKCS1 encryption padding
        // authorized here must match RSA_MODE, or the keystore rejects the cipher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    KEYSTORE_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256,
                            KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build();
            kpGenerator.initialize(spec);


        } else {

            // Older releases need a self-signed certificate for the pair; it is valid from now
            // until 30 years later.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 30);

            KeyPairGeneratorSpec spec =
                    new KeyPairGeneratorSpec.Builder(ctx)
                            .setAlias(KEYSTORE_ALIAS)
                            .setSubject(new X500Principal("CN=KEYSTORE_DEMO"))
                            .setSerialNumber(BigInteger.TEN)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
            kpGenerator.initialize(spec);
        }

        // The pair is stored in the keystore under the alias, so the returned object is not kept;
        // the AES key must be made after this because it is encrypted with the new public key.
        kpGenerator.generateKeyPair();
        createOnceAESKeyAndStore();
    }

    private boolean isExistsAlready() throws Exception {
        if (mKeyStore == null) {
            return false;
        }
        // A KeyStore must be loaded before any lookup; encRSA and decRSA depend on this load too,
        // since mKeyStore is loaded nowhere else.
        mKeyStore.load(null);
        return mKeyStore.containsAlias(KEYSTORE_ALIAS);
    }

    private void createOnceAESKeyAndStore() throws Exception {
        SecureRandom sec = new SecureRandom();
        // 16 random bytes give an AES-128 key; it is saved only in RSA-encrypted form, while the
        // 12-byte IV is saved as plain Base64.
        byte[] aesKey = new byte[16];
        sec.nextBytes(aesKey);
        byte[] iv = sec.generateSeed(12);
        // commit writes synchronously, so both values are on disk before initOnce returns true.
        mSharedPrefs
                .edit()
                .putString("_aes_key",
                        Base64.encodeToString(encRSA(aesKey), Base64.NO_WRAP))
                .commit();
        mSharedPrefs
                .edit()
                .putString("_aes_iv",
                        Base64.encodeToString(iv, Base64.NO_WRAP))
                .commit();
    }

    // ====================== 需要时才解密
    private byte[] encRSA(byte[] plain) throws Exception {
        PublicKey pubK = mKeyStore.getCertificate(KEYSTORE_ALIAS).getPublicKey();
        Cipher cp = Cipher.getInstance(RSA_MODE);
        cp.init(Cipher.ENCRYPT_MODE, pubK);
        return cp.doFinal(plain);

    }

    private byte[] decRSA(byte[] data) throws Exception {
        // The cast assumes the alias holds a key pair entry, which is what init creates.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) mKeyStore
                .getEntry(KEYSTORE_ALIAS, null);
        PrivateKey priK = entry.getPrivateKey();
        Cipher cp = Cipher.getInstance(RSA_MODE);
        cp.init(Cipher.DECRYPT_MODE, priK);
        return cp.doFinal(data);
    }

    private SecretKey getAESKey() throws Exception {

        // Decodes and RSA-decrypts on every call, so each encAES or decAES costs one private-key
        // operation.
        byte[] aes_key = Base64.decode(mSharedPrefs.getString("_aes_key", ""),
                Base64.NO_WRAP);
        byte[] key = decRSA(aes_key);
        return new SecretKeySpec(key, AES_MODE);
    }

    private byte[] getIV() {

        byte[] aes_ivs = Base64.decode(mSharedPrefs.getString("_aes_iv", ""),
                Base64.NO_WRAP);
        //debug-------
        Log.w("aes_key",  " iv:" + Arrays.toString(aes_ivs));
        return aes_ivs;
    }

    // ===== use to encrypt and decrypt
    public byte[] encAES(byte[] plain) throws Exception {
        if (!isInit()) {
            throw new IllegalStateException("Must init, call to initOnce");
        }
        // A fresh random IV for every message; it goes in front of the output so that decAES can
        // recover it.
        byte[] iv = new byte[GCM_IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cp = Cipher.getInstance("AES/GCM/NoPadding");
        cp.init(Cipher.ENCRYPT_MODE, getAESKey(), new IvParameterSpec(iv));
        byte[] body = cp.doFinal(plain);
        // The output is the IV followed by the ciphertext with its GCM tag; a 10-byte plaintext
        // gives 12 + 10 + 16 = 38 bytes.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public byte[] decAES(byte[] data) throws Exception {
        if (!isInit()) {
            throw new IllegalStateException("Must init, call to initOnce");
        }
        SecretKey key = getAESKey();
        // 28 bytes is the shortest IV-prefixed message (an empty plaintext); anything shorter can
        // only be in the stored-IV layout.
        if (data.length >= GCM_IV_LENGTH + GCM_TAG_LENGTH) {
            try {
                Cipher cp = Cipher.getInstance("AES/GCM/NoPadding");
                cp.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, GCM_IV_LENGTH));
                return cp.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
            } catch (BadPaddingException ignored) {
                // data written with the stored iv, handled below
            }
        }
        // Reached when data is too short, or when the tag check on the prefixed layout fails
        // (AEADBadTagException extends BadPaddingException); the whole array is then decrypted
        // with the IV from preferences, and a failure here propagates.
        Cipher cp = Cipher.getInstance("AES/GCM/NoPadding");
        cp.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(getIV()));
        return cp.doFinal(data);
    }

    private boolean isInit() {
        return onceDo.get();
    }

    // ================ inner holder
    private static final class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and class initialization
         * gives thread-safe, one-time creation.
         */
        private static final KStoreRSA instance = new KStoreRSA();
    }
}
