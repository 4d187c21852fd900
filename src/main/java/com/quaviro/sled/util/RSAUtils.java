package com.quaviro.sled.util;

import android.content.Context;
import android.util.Base64;

import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.utils.LogPrint;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Encrypts secrets (passwords) for the server with its RSA public key, the asset rsa_public_key.pem. */
public class RSAUtils {
    public static final String PUBLIC_KEY_ASSET = "rsa_public_key.pem";

    protected PublicKey readKey(Context context) throws Exception {
        String pem = InputStreamUtil.readToEnd(context.getAssets().open(PUBLIC_KEY_ASSET));
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
    }

    /** RSA/PKCS#1 encryption of the text's UTF-8 bytes, as Base64; null when it fails. */
    public String encrypt(Context context, String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, readKey(context));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogPrint.error("RSAUtils", "can't encrypt", e);
            return null;
        }
    }
}
