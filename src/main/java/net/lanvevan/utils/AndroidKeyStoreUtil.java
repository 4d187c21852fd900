/*
 * Wraps the Android Keystore around one fixed alias to turn strings into Base64 RSA ciphertext and
 * back. encrypt and decrypt first create the key pair if the alias is missing. encrypt then takes
 * the public key from the alias's certificate, and decrypt takes the private key from the alias's
 * PrivateKeyEntry, both using RSA/ECB/PKCS1Padding. The AES helpers look up the same alias but
 * expect a SecretKey there. A keystore alias holds only one entry, so the RSA path and the AES
 * path cannot both have a usable key at once. Most failures are printed and turn into a null
 * result instead of being thrown.
 */
package net.lanvevan.utils;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class AndroidKeyStoreUtil {
    private static final String TAG = "AndroidKeyStoreUtil";
    /**
     * Used by createKey's KeyPairGenerator; it must agree with the "RSA/ECB/PKCS1Padding"
     * transformation used in encrypt and decrypt.
     */
    private static final String ALGORITHM = KeyProperties.KEY_ALGORITHM_RSA;
    /**
     * Both the KeyStore and the generators are requested from this provider, so keys live in the
     * system keystore and persist between app runs.
     */
    private static final String PROVIDER = "AndroidKeyStore";
    /**
     * Every method in this class works on this single alias.
     */
    private static final String ALIAS = "times3";

    /**
     * Round-trips a fixed string through EncryUtils with this class's alias and logs the
     * plaintext, the ciphertext and the decrypted result.
     */
    public void test(Context context){
        String testEncropt = "passWordView";
        Log.i(TAG,"原文："+testEncropt);
        EncryUtils encryUtils = EncryUtils.getInstance(context);
        String encryptStr = encryUtils.encryptString(testEncropt,ALIAS);
        Log.i(TAG,"#test encryptStr："+encryptStr);

        String decryptStr = encryUtils.decryptString(encryptStr,ALIAS);
        Log.i(TAG,"#test decryptStr："+decryptStr);
    }

    /**
     * Creates a key only when the alias is absent. On every API level that is an RSA key pair.
     * The methods that use the key must match which one exists.
     */
    private void createAliasKeyStoreIfNotExist(Context context){
        Log.i(TAG,"#createAliasKeyStoreIfNotExist");
        // isKeyStoreExist also returns false when the keystore cannot be read, so creation is
        // attempted in that case too.
        if(!isKeyStoreExist(ALIAS)){
            Log.i(TAG,"#createAliasKeyStoreIfNotExist 创建");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                createKey(context,ALIAS);
            }else{
                createKey(context,ALIAS);
            }
        }
    }

    /**
     * 加密 rsa非对称加密
     *
     * @return
     */
    public String encrypt(Context context,String data) {
        // Null or empty input returns null before any key is created.
        if(TextUtils.isEmpty(data) || context == null){
            return null;
        }

        createAliasKeyStoreIfNotExist(context);

        String encryptData = null;
        // This is null when the alias has no certificate, and then encryption cannot succeed.
        PublicKey pbKey = getPublickKey(ALIAS);
            try {
                Cipher cipher;
                    cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, pbKey);
                // With the default 2048-bit RSA key, PKCS1 padding allows at most 256 - 11 = 245
                // input bytes; longer data raises IllegalBlockSizeException, so the method returns
                // null.
                byte[] enc = cipher.doFinal(data.getBytes());
                encryptData = Base64.encodeToString(enc, Base64.DEFAULT);
                // Base64.DEFAULT wraps lines, so removing the breaks gives one line; a 256-byte
                // ciphertext becomes 344 characters, and decode with DEFAULT still accepts this
                // form.
                encryptData = encryptData.replace("\n", "");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        return encryptData;
    }

    /**
     * 解密
     *
     * @param encryptData
     * @return
     */
    public String decrypt(Context context,String encryptData){
        if(TextUtils.isEmpty(encryptData) || context == null){
            return null;
        }

        createAliasKeyStoreIfNotExist(context);

        String decryptData = null;
        // This key is only logged; the key actually used for decryption is read again from the
        // entry below.
        PrivateKey pKey = getPrivateKey(ALIAS);
        // Input that is not valid Base64 makes decode throw IllegalArgumentException, which is not
        // among the exceptions caught here.
        byte[] enc = Base64.decode(encryptData.getBytes(), Base64.DEFAULT);
        Cipher cipher = null;
        if (pKey != null) {
        Log.i(TAG,"#decrypt privateKey getAlgorithm = "+ pKey.getAlgorithm());
        Log.i(TAG,"#decrypt privateKey getFormat = "+ pKey.getFormat());
        Log.i(TAG,"#decrypt privateKey getEncoded = "+ pKey.getEncoded());
        Log.i(TAG,"#decrypt privateKey toString = "+ pKey.toString());
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            // Android Keystore entries have no password, so null protection is passed.
            KeyStore.Entry entry = keyStore.getEntry(ALIAS, null);
            // A missing alias or a secret-key entry under it both end here with null.
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Log.w(TAG, "Not an instance of a PrivateKeyEntry");
                return null;
            }
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, ((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
            byte[] dnc = cipher.doFinal(enc);
            // The bytes are turned back into text with the platform default charset, matching the
            // getBytes call in encrypt.
            decryptData = new String(dnc);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return decryptData;
    }

    /**
     * Scans all aliases for an exact match; an empty alias or any keystore error gives false.
     */
    private boolean isKeyStoreExist(String alias){
        boolean isExist = false;
        if(TextUtils.isEmpty(alias)){
            return isExist;
        }

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            Log.i(TAG, "#getKey aliases = " + aliases);
            while (aliases.hasMoreElements()){
                String ali = aliases.nextElement();
                Log.i(TAG, "#isKeyStoreExist alias = " + ali);
                if(alias.equals(ali)){
                    isExist = true;
                    return isExist;
                }
            }

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * 根据别名获取公钥
     *
     * @param alias
     * @return
     */
    public PublicKey getPublickKey(String alias) {
        // The public key is taken from the certificate stored with the key pair, so the result is
        // null when the alias has no certificate.
        KeyStore ks;
        PublicKey pbKey = null;
        Log.i(TAG, "#getPublickKey KeyStore.getDefaultType()= " + KeyStore.getDefaultType());
        try {
            ks = KeyStore.getInstance(PROVIDER);
            ks.load(null);
            //根据别名获取公钥证书
            Certificate certification = ks.getCertificate(alias);
            if (certification != null) {
                //获取公钥
                pbKey = certification.getPublicKey();
                Log.i(TAG, "#getPublickKey algorithm = " + pbKey.getAlgorithm());
                Log.i(TAG, "#getPublickKey format = " + pbKey.getFormat());
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pbKey;
    }

    /**
     * 根据别名获取私钥
     *
     * @param alias
     * @return
     */
    public PrivateKey getPrivateKey(String alias) {
        KeyStore ks;
        PrivateKey pvKey = null;
        try {
            ks = KeyStore.getInstance(PROVIDER);
            ks.load(null);
            //获取用于保护私钥的密码
            char[] pwd = "KEYSTORE_PASSWORD".toCharArray();
            //获取密钥(私钥)
            pvKey = (PrivateKey) ks.getKey(alias, null);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return pvKey;
    }


    /**
     * 创建指定别名的密钥对,该密钥对中包含了公钥和私钥信息
     *
     * @param context 上下文
     * @param alias   这里作为生成的秘钥的别名
     */
    private void createKey(Context context, String alias) {
        // Any exception is printed and swallowed, so callers see no error; a failed creation
        // leaves the alias missing, and the next encrypt or decrypt tries again.
        Log.i(TAG, "#createKey alias = " + alias);
        try {
            char[] pwd = "KEYSTORE_PASSWORD".toCharArray();
            KeyStore.PasswordProtection pro = new KeyStore.PasswordProtection(pwd);//设置密钥口令
            AlgorithmParameterSpec spec = null;

            // Below API 18 neither branch runs and spec stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                spec = getFromApi23(alias);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                spec = getFromApi18(context, alias);
            }

            // With the AndroidKeyStore provider, generating a pair stores it under the spec's
            // alias as a side effect, so the returned key objects do not need to be kept.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM, PROVIDER);//生成密钥
            kpg.initialize(spec);
            PrivateKey privateKey = kpg.generateKeyPair().getPrivate();
            PublicKey publicKey = kpg.generateKeyPair().getPublic();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * For API 18 to 22: the spec gives a self-signed certificate named from the alias, with a
     * fixed serial number, valid from now until 1000 years later.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public KeyPairGeneratorSpec getFromApi18(Context context, String alias){
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1000);

        KeyPairGeneratorSpec spec =
                new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal(alias))
                        .setSerialNumber(BigInteger.valueOf(1337))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

        return spec;
    }

    /**
     * For API 23 and later: the key may only encrypt and decrypt with PKCS1 padding, so it works
     * only with a cipher that uses that padding, as encrypt and decrypt do.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public AlgorithmParameterSpec getFromApi23(String alias){
        AlgorithmParameterSpec spec = new KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build();

        return spec;
    }


    /**
     * Creates an AES key under the same alias. On API 23 and later it is limited to CBC with PKCS7
     * padding and can be used only within 5 * 60 = 300 seconds after the user unlocks the device.
     * Failures are rethrown as RuntimeException, unlike the other methods here.
     */
    private void createKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Generate the AES key
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES","AndroidKeyStore");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(new KeyGenParameterSpec.Builder(ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        // Require that the user has unlocked in the last 5 minutes
                        .setUserAuthenticationValidityDurationSeconds(5 * 60)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }

            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | KeyStoreException
                | CertificateException | IOException exc) {
            throw new RuntimeException("Failed to create a symmetric key", exc);
        }
    }


    /**
     * Expects a SecretKey under the alias; if the alias holds an RSA pair, the cast throws and the
     * catch returns null. Its Base64 output keeps line breaks, unlike encrypt.
     */
    private String tryEncrypt(String data){
        String chpherWord = null;
        try {
            //选择密钥仓库
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey(ALIAS,null);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE ,secretKey );

            byte[] encryptBytes = cipher.doFinal(data.getBytes());
            chpherWord = Base64.encodeToString(encryptBytes,Base64.DEFAULT);
            Log.i(TAG,"#tryEncrypt chpherWord = "+chpherWord);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return chpherWord;
    }

    /**
     * Any failure, including a missing or non-secret key, is caught, and the method returns null.
     */
    private String tryDecrypt(String cipherWord){
        String plainWord = null;
        try {
            //选择密钥仓库
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey(ALIAS,null);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            Log.i(TAG,"#tryDecrypt iv = "+cipher.getIV());
            Log.i(TAG,"#tryDecrypt \n" +
                    "algorithm:"+secretKey.getAlgorithm() +"\n" +
                    "format:"+secretKey.getFormat() + "\n" +
                    "encode:"+secretKey.getEncoded());
            cipher.init(Cipher.DECRYPT_MODE ,secretKey);

            byte[] encryptBytes = cipher.doFinal(cipherWord.getBytes());
            plainWord = Base64.encodeToString(encryptBytes,Base64.DEFAULT);
            Log.i(TAG,"#tryEncrypt chpherWord = "+plainWord);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return plainWord;
    }


}
