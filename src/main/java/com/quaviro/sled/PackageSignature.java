package com.quaviro.sled;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The certificate the installed app is signed with, as its SHA-1 fingerprint.
 */
public class PackageSignature {

    public static class SignatureInfo {
        protected String shaHex;

        public SignatureInfo(String shaHex) {
            this.shaHex = shaHex;
        }

        /** Lower-case hex without separators. */
        public String getShaHex() {
            return shaHex;
        }
    }

    /** Null when the system gives no signature for the package. */
    public static SignatureInfo getSignatureInfo(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0)
                return null;
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return new SignatureInfo(hex.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
