/*
 * Declares JNI entry points into the ISlab-lib native library for key pair generation, account and
 * channel session message handling, point-to-point and group message encryption, symmetric and
 * asymmetric ciphers, signatures, hashing and random bytes. None has a Java body, and each call
 * goes straight into the library that the static block loads. NativeMethodChecker wraps these
 * methods with argument checks.
 */
package org.cyletra.islab.islabv13.nativeInterface;

import org.cyletra.islab.islabv13.model.ChannelInfo;
import org.cyletra.islab.islabv13.model.ChannelUserInfo;
import org.cyletra.islab.islabv13.model.DataInfo;
import org.cyletra.islab.islabv13.model.KeyInfo;
import org.cyletra.islab.islabv13.model.P2PKeyInfo;

public class NativeMethod {

    static {
        // Runs once, when the class is first initialized on the first call to one of its methods;
        // if the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the methods
        // here cannot be used.
        System.loadLibrary("ISlab-lib");
    }

    /**
     * Native methods bind by package, class and method name unless the library registers them
     * itself, so renaming or moving this class can break the link.
     */
    public static native byte[] generateKeyPair();

    public static native byte[] accountMessagePrehandle(byte[] myKey, KeyInfo userKeyInfo);

    public static native byte[] accountMessageHandle(KeyInfo userKeyInfo, byte[] accountServerMessage);

    public static native ChannelInfo channelSessionPrehandle(KeyInfo userKeyInfo, ChannelUserInfo opponentInfo);

    public static native byte[] channelSessionHandle(KeyInfo keyInfo, byte[] serverInfo, byte[] macKey);

    public static native DataInfo p2pMessageEncrypt(P2PKeyInfo keyInfo, byte[] plaintext);

    public static native byte[] p2pMessageDecrypt(P2PKeyInfo keyInfo, byte[] ciphertext);

    public static native byte[] encryptGroupMessage(byte[] key, byte[] message);

    public static native byte[] decryptGroupMessage(byte[] key, byte[] message);

    public static native byte[] generateGroupKey(byte[] keyPassword, byte[] userId);

    public static native byte[] symmetricEncryption(byte[] message, byte[] keyInfo );

    public static native byte[] symmetricDecryption(byte[] ciphertext, byte[] keyInfo );

    public static native byte[] asymmetricEncryption(byte[] message, byte[] keyInfo);

    public static native byte[] asymmetricDecryption(byte[] ciphertext, byte[] keyInfo );

    public static native byte[] generateSignature(byte[] message, byte[] privateKey);

    public static native byte[] generateHash(byte[] message);

    public static native byte[] generateRandomNumber(int len);
}
