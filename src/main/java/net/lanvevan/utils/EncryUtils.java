package net.lanvevan.utils;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Encrypts texts with an RSA key pair that the AndroidKeyStore keeps under an alias (made on first use); the
 * private key never leaves the key store. Texts go out as one-line Base64; failures give null.
 */
public class EncryUtils {
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static EncryUtils instance;

    /** One instance for the app; the key store needs no context. */
    public static synchronized EncryUtils getInstance(Context context) {
        if (instance == null)
            instance = new EncryUtils();
        return instance;
    }

    public String encryptString(String data, String alias) {
        if (data == null)
            return null;
        try {
            KeyStore keyStore = loadKeyStore(alias);
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decryptString(String data, String alias) {
        if (data == null)
            return null;
        try {
            KeyStore keyStore = loadKeyStore(alias);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The key store, with a key pair under alias (made now if there is none). */
    private KeyStore loadKeyStore(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(PROVIDER);
        keyStore.load(null);
        if (!keyStore.containsAlias(alias)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER);
            generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build());
            generator.generateKeyPair();
        }
        return keyStore;
    }
}
