package com.quaviro.sled.http.ssl;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The HTTPS socket factory of hosts without a bundled certificate: the platform's TLS, trusting
 * the certificates the device trusts.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    public SSLSocketFactoryEx() throws Exception {
        // No trust store of its own: the platform's trusted certificates.
        super((KeyStore) null);
    }
}
