/*
 * Guards the NativeMethod entry points. Every wrapper except generateKeyPair first rejects bad
 * input by returning null: a null array, a null key object, a key object whose isNull() is true,
 * or a non-positive length. Only then does it forward the same arguments to the native call. A
 * null result can therefore mean rejected input or a null from native code, and the caller cannot
 * tell these apart from the result alone. NativeMethod's static block runs only on the first real
 * call into it, so a rejected call does not load the native library.
 */
package org.cyletra.islab.islabv13.nativeInterface;

import org.cyletra.islab.islabv13.model.ChannelInfo;
import org.cyletra.islab.islabv13.model.ChannelUserInfo;
import org.cyletra.islab.islabv13.model.DataInfo;
import org.cyletra.islab.islabv13.model.KeyInfo;
import org.cyletra.islab.islabv13.model.P2PKeyInfo;

public class NativeMethodChecker {

    /**
     * This is the only wrapper with no checks, so it always reaches native code.
     */
    public static byte[] generateKeyPair() {
        return NativeMethod.generateKeyPair();
    }

    public static byte[] accountMessagePrehandle(byte[] myKey, KeyInfo userKeyInfo) {
        // A KeyInfo that is not null but reports isNull() is treated the same as a missing key.
        if (myKey == null || userKeyInfo == null || userKeyInfo.isNull()) {
            return null;
        }
        return NativeMethod.accountMessagePrehandle(myKey, userKeyInfo);
    }

    public static byte[] accountMessageHandle(KeyInfo userKeyInfo, byte[] accountServerMessage) {
        if (userKeyInfo == null || userKeyInfo.isNull()) {
            return null;
        }
        if (accountServerMessage == null) {
            return null;
        }
        return NativeMethod.accountMessageHandle(userKeyInfo, accountServerMessage);
    }
    public static ChannelInfo channelSessionPrehandle(KeyInfo userKeyInfo, ChannelUserInfo opponentInfo) {
        // The caller's keys and the opponent's ChannelUserInfo must both be present, each non-null
        // and not reporting isNull().
        if (userKeyInfo == null || userKeyInfo.isNull() || opponentInfo == null || opponentInfo.isNull()) {
            return null;
        }
        return NativeMethod.channelSessionPrehandle(userKeyInfo, opponentInfo);
    }

    public static byte[] channelSessionHandle(KeyInfo keyInfo, byte[] serverInfo, byte[] nonce) {
        if (keyInfo == null || keyInfo.isNull() || serverInfo == null || nonce == null) {
            return null;
        }
        // The nonce argument is passed in the native method's third position, where the parameter
        // is named macKey.
        return NativeMethod.channelSessionHandle(keyInfo, serverInfo, nonce);
    }

    public static byte[] generateHash(byte[] message) {
        if (message == null) {
            return null;
        }
        return NativeMethod.generateHash(message);
    }

    public static DataInfo p2pMessageEncrypt(P2PKeyInfo keyInfo, byte[] plaintext) {
        // Only null is rejected here, so an empty plaintext array still goes to native code.
        if (keyInfo == null || keyInfo.isNull() || plaintext == null) {
            return null;
        }
        return NativeMethod.p2pMessageEncrypt(keyInfo, plaintext);
    }

    public static byte[] p2pMessageDecrypt(P2PKeyInfo keyInfo, byte[] ciphertext) {
        if (keyInfo == null || keyInfo.isNull() || ciphertext == null) {
            return null;
        }
        return NativeMethod.p2pMessageDecrypt(keyInfo, ciphertext);
    }

    public static byte[] symmetricEncryption(byte[] message, byte[] keyInfo) {
        // Key length and format are not checked here and are left to native code.
        if (message == null || keyInfo == null) {
            return null;
        }
        return NativeMethod.symmetricEncryption(message, keyInfo);
    }

    public static byte[] symmetricDecryption(byte[] ciphertext, byte[] keyInfo) {
        if (ciphertext == null || keyInfo == null) {
            return null;
        }
        return NativeMethod.symmetricDecryption(ciphertext, keyInfo);
    }

    public static byte[] encryptGroupMessage(byte[] key, byte[] message) {
        if (key == null || message == null) {
            return null;
        }
        return NativeMethod.encryptGroupMessage(key, message);
    }

    public static byte[] decryptGroupMessage(byte[] key, byte[] message) {
        if (key == null || message == null) {
            return null;
        }
        return NativeMethod.decryptGroupMessage(key, message);
    }

    public static byte[] generateGroupKey(byte[] keyPassword, byte[] userId) {
        if (keyPassword == null || userId == null) {
            return null;
        }
        return NativeMethod.generateGroupKey(keyPassword, userId);
    }

    public static byte[] generateRandomNumber(int len) {
        // Zero or negative lengths return null instead of an empty array: len 0 gives null, while
        // len 16 goes to native code.
        if (len <= 0) {
            return null;
        }
        return NativeMethod.generateRandomNumber(len);
    }

    public static byte[] asymmetricEncryption(byte[] plaintext, byte[] keyInfo) {
        if (plaintext == null || keyInfo == null) {
            return null;
        }
        return NativeMethod.asymmetricEncryption(plaintext, keyInfo);
    }

    public static byte[] asymmetricDecryption(byte[] ciphertext, byte[] keyInfo) {
        if (ciphertext == null || keyInfo == null) {
            return null;
        }
        return NativeMethod.asymmetricDecryption(ciphertext, keyInfo);
    }

    public static byte[] generateSignature(byte[] message, byte[] privateKey) {
        if (message == null || privateKey == null) {
            return null;
        }
        return NativeMethod.generateSignature(message, privateKey);
    }
}
