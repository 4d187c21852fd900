package com.quaviro.ssl;

import android.app.Activity;
import android.content.Intent;
import android.security.KeyChain;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.util.Method;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Fetches a server's certificate and hands it to the system's certificate installer, for servers
 * whose certificate the device does not trust yet.
 */
public class CertHelper {

    /** Connects to host:port over TLS, trusting whatever it shows, and saves its first certificate (DER) to certPath. */
    public static void download(String host, int port, String certPath) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, new SecureRandom());
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
        try {
            socket.setSoTimeout(30000);
            socket.startHandshake();
            Certificate[] chain = socket.getSession().getPeerCertificates();
            OutputStream out = new FileOutputStream(certPath);
            try {
                out.write(chain[0].getEncoded());
            } finally {
                out.close();
            }
        } finally {
            socket.close();
        }
    }

    /** Opens the system installer for the certificate file; success or fail runs with the installer's answer. */
    public static void install(BaseActivity activity, String certPath, final Method.Action success, final Method.Action fail) throws Exception {
        Intent intent = KeyChain.createInstallIntent();
        intent.putExtra(KeyChain.EXTRA_CERTIFICATE, Files.readAllBytes(new File(certPath).toPath()));
        intent.putExtra(KeyChain.EXTRA_NAME, new File(certPath).getName());
        activity.startActivityForResult(intent, new BaseActivity.ActivityResultActionStatic(activity) {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    if (success != null) success.invoke();
                } else if (fail != null) {
                    fail.invoke();
                }
            }
        });
    }
}
