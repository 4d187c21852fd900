package com.quaviro.sled.http.ssl;

import com.quaviro.sled.BaseApplication;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The HTTPS socket factory of a host whose certificate ships in the app's assets (ATCompileUtil.HTTPS_CERS):
 * it trusts that certificate.
 */
public class SSLSocketFactoryCreator {

    public SSLSocketFactory create(String assetPath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        InputStream in = BaseApplication.Instance.getAssets().open(assetPath);
        try {
            keyStore.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
        } finally {
            in.close();
        }
        return new SSLSocketFactory(keyStore);
    }
}
