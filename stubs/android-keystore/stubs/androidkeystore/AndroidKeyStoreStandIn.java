// Stand-in for the device's Android Keystore, which the Robolectric host lacks: a JCA provider named
// "AndroidKeyStore" (what the message encryption SDK's KStoreRSA asks for). RSA key pairs generated for a
// KeyGenParameterSpec alias are kept in memory and served as the keystore's entries. A device registers
// its keystore itself; on this host install() does it (the tests that need it call it).
package stubs.androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class AndroidKeyStoreStandIn extends Provider {
    static final Map<String, KeyPair> PAIRS = new HashMap<>();

    public AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", 1.0, "in-memory Android Keystore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null)
            Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /** A certificate that only carries its public key. */
    static class KeyCertificate extends Certificate {
        final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("StandIn");
            this.key = key;
        }

        public byte[] getEncoded() {
            return key.getEncoded();
        }

        public void verify(PublicKey key) {
        }

        public void verify(PublicKey key, String sigProvider) {
        }

        public String toString() {
            return "KeyCertificate " + key.getAlgorithm();
        }

        public PublicKey getPublicKey() {
            return key;
        }
    }

    public static class Generator extends KeyPairGeneratorSpi {
        String alias;

        public void initialize(int keysize, SecureRandom random) {
        }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(2048);
                KeyPair pair = rsa.generateKeyPair();
                synchronized (PAIRS) {
                    PAIRS.put(alias, pair);
                }
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Store extends KeyStoreSpi {
        KeyPair pair(String alias) {
            synchronized (PAIRS) {
                return PAIRS.get(alias);
            }
        }

        public Key engineGetKey(String alias, char[] password) {
            return pair(alias) == null ? null : pair(alias).getPrivate();
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            return pair(alias) == null ? null : new Certificate[]{engineGetCertificate(alias)};
        }

        public Certificate engineGetCertificate(String alias) {
            return pair(alias) == null ? null : new KeyCertificate(pair(alias).getPublic());
        }

        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return pair(alias) == null ? null : new KeyStore.PrivateKeyEntry(pair(alias).getPrivate(), engineGetCertificateChain(alias));
        }

        public Date engineGetCreationDate(String alias) {
            return new Date();
        }

        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        public void engineDeleteEntry(String alias) {
            synchronized (PAIRS) {
                PAIRS.remove(alias);
            }
        }

        public Enumeration<String> engineAliases() {
            synchronized (PAIRS) {
                return Collections.enumeration(PAIRS.keySet());
            }
        }

        public boolean engineContainsAlias(String alias) {
            return pair(alias) != null;
        }

        public int engineSize() {
            return PAIRS.size();
        }

        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        public void engineStore(OutputStream stream, char[] password) {
        }

        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
