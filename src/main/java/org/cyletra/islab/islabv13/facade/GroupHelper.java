/*
 * Encrypts and decrypts group text and files with per-group keys looked up in SQLite and native
 * crypto calls. preHandleMultiMedia makes a random 16-byte key, encrypts it as a group text
 * message into keyInfo, then encrypts each file with it. handleMultiMedia reverses both steps
 * through handleGroupTextMessage. Every method is synchronized on the class, so only one runs at a
 * time. A failure returns a status code from Constants, and a failed text call returns its input
 * bytes unchanged.
 */
package org.cyletra.islab.islabv13.facade;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.cyletra.islab.islabv13.constants.Constants;
import org.cyletra.islab.islabv13.inner.SerializationUtil;
import org.cyletra.islab.islabv13.inner.StreamFileReader;
import org.cyletra.islab.islabv13.model.GroupInfo;
import org.cyletra.islab.islabv13.model.KeySQLiteHandler;
import org.cyletra.islab.islabv13.model.MediaMessage;
import org.cyletra.islab.islabv13.model.Message;
import org.cyletra.islab.islabv13.nativeInterface.NativeMethodChecker;
import org.cyletra.islab.islabv13.sqliteHandle.SQLiteHandler;

public class GroupHelper {
    public synchronized static Message preHandleGroupTextMessage(Message msg, String GroupId) {
        GroupInfo groupInfo = new GroupInfo("", GroupId);
        byte[] message = msg.getMessage();
        //加密群通信内容
        KeySQLiteHandler keySQLiteHandler = SQLiteHandler.queryGroupInfoFromSQLite(groupInfo, 1, "".getBytes());
        if (keySQLiteHandler != null && "SUCCESS".equals(keySQLiteHandler.status)) {
            Log.e("group key", "group key found");
            byte[] cipher = NativeMethodChecker.encryptGroupMessage(keySQLiteHandler.key, message);
            // A missing key and an empty ciphertext both return the plaintext with status -2, the
            // same value as ENCRYPT_FAILED.
            if (cipher == null || cipher.length == 0) {
                return new Message(Constants.P2P_ENCEYPT_ERROR_TARGET__KEY_NULL, message);
            } else
                return new Message(Constants.ENCRYPT_SUCCESS, cipher);
        } else
            return new Message(Constants.P2P_ENCEYPT_ERROR_TARGET__KEY_NULL, message);
    }

    public synchronized static Message handleGroupTextMessage(Message cipherMsg, String groupId) {
        GroupInfo groupInfo = new GroupInfo("", groupId);
        byte[] cipherMessage = cipherMsg.getMessage();
        // The first 8 bytes of the ciphertext select the key, and the full array, those 8 bytes
        // included, is then decrypted. For example, a 40-byte input gives a fingerprint of bytes
        // 0..7. Inputs shorter than 8 bytes make arraycopy throw.
        byte[] fingerPrint = new byte[8];
        System.arraycopy(cipherMessage, 0, fingerPrint, 0, 8);
        Log.e("group key", "handleGroupTextMessage 群组ID:" + groupId + " 指纹：" + Arrays.toString(fingerPrint));
        //解密群通信内容
        KeySQLiteHandler keyHandler = SQLiteHandler.queryGroupInfoFromSQLite(groupInfo, 0, fingerPrint);
        if (keyHandler != null && "SUCCESS".equals(keyHandler.status)) {
            byte[] message = NativeMethodChecker.decryptGroupMessage(keyHandler.key, cipherMessage);
            // On failure the ciphertext comes back unchanged, which KeyHelper relies on to detect
            // a failed decrypt.
            if (message == null || message.length == 0) {
                return new Message(Constants.DECRYPT_FAILED, cipherMessage);
            } else
                return new Message(Constants.DECRYPT_SUCCESS, message);
        } else
            return new Message(Constants.DECRYPT_FAILED, cipherMessage);
    }

    public synchronized static int preHandleMultiMedia(MediaMessage mediaMsg, String groupId) {
        //标记是否成功处理
        int status;
        //产生AES密钥
        byte[] AESkey;
        AESkey = NativeMethodChecker.generateRandomNumber(16);
        Message userMsg = new Message(Constants.MEDIA_AUDIO, AESkey);
        //加密密钥 和用户信息

        Message keyMessage = preHandleGroupTextMessage(userMsg, groupId);
        // A failed key encryption, e.g. -2 when no group key is found, returns its status before
        // any file is touched.
        if (keyMessage == null || keyMessage.getStatus() != Constants.ENCRYPT_SUCCESS) {
            status = Constants.ENCRYPT_FAILED;
            if (keyMessage != null) {
                status = keyMessage.getStatus();
            }
            return status;
        }
        mediaMsg.keyInfo = SerializationUtil.serialize(keyMessage);
        // keyInfo is set before any file is written, since handleMultiMedia needs it to recover
        // the file key.
        mediaMsg.status = mediaMsg.keyInfo == null ? Constants.ENCRYPT_FAILED : Constants.ENCRYPT_SUCCESS;
        if (mediaMsg.status != Constants.ENCRYPT_SUCCESS) {
            return mediaMsg.status;
        }
//       逐块调用API加密
        byte[] block;
        // srcFiles and destFiles are paired by index, so destFiles needs at least as many entries.
        // Each destination is truncated and rewritten.
        for (int i = 0; i < mediaMsg.srcFiles.size(); i++) {
            String srcName = mediaMsg.srcFiles.get(i);
            String dstName = mediaMsg.destFiles.get(i);
            StreamFileReader reader = null;
            BufferedOutputStream stream = null;
            try {
                stream = new BufferedOutputStream(new FileOutputStream(dstName, false));
                reader = new StreamFileReader(srcName, Constants.SIZE_ENCRYPTION_READ_FILE_BLOCK);
                while (reader.read() != -1) {
                    block = reader.getArray();
                    // Each block is encrypted separately with the same key. An empty or null
                    // result stops with ENCRYPT_FAILED and leaves earlier outputs and the partly
                    // written current file on disk.
                    block = NativeMethodChecker.symmetricEncryption(AESkey, block);
                    if (block == null || block.length == 0) {
                        return Constants.ENCRYPT_FAILED;
                    }
                    stream.write(block);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return Constants.ENCRYPT_FAILED;
            } finally {
                // Close errors are ignored; this also runs on the early returns inside the loop.
                try {
                    if (stream != null)
                        stream.close();
                } catch (IOException e) {

                }
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {

                }
            }
        }
        return mediaMsg.status;
    }

    public synchronized static int handleMultiMedia(MediaMessage mediaMsg, String groupId) {
        int status;

//        解密密钥 和用户信息
        if (mediaMsg.keyInfo == null) {
            return Constants.DECRYPT_FAILED;
        }
        // Deserializes the wrapped key, then decrypts it with the group key chosen by its
        // fingerprint.
        Message encryptKey = SerializationUtil.deserialize(mediaMsg.keyInfo, Message.class);
        if (encryptKey == null) {
            return Constants.DECRYPT_FAILED;
        }
        Message keyMessage = GroupHelper.handleGroupTextMessage(encryptKey, groupId);
        if (keyMessage == null || keyMessage.getStatus() != Constants.DECRYPT_SUCCESS) {
            status = Constants.DECRYPT_FAILED;
            if (keyMessage != null) {
                status = keyMessage.getStatus();
            }
            return status;
        }

//        逐块解密
        mediaMsg.status = Constants.DECRYPT_SUCCESS;
        byte[] block;
        for (int i = 0; i < mediaMsg.srcFiles.size(); i++) {
            String srcName = mediaMsg.srcFiles.get(i);
            String dstName = mediaMsg.destFiles.get(i);
            StreamFileReader reader = null;
            BufferedOutputStream stream = null;
            try {
                stream = new BufferedOutputStream(new FileOutputStream(dstName, false));
                // Each 8192-byte block is decrypted with the key bytes recovered from keyInfo.
                reader = new StreamFileReader(srcName, Constants.SIZE_DECRYPTION_READ_FILE_BLOCK);
                while (reader.read() != -1) {
                    block = reader.getArray();
                    block = NativeMethodChecker.symmetricDecryption(keyMessage.getMessage(), block);
                    if (block == null || block.length == 0) {
                        return Constants.DECRYPT_FAILED;
                    }
                    stream.write(block);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return Constants.DECRYPT_FAILED;
            } finally {
                try {
                    if (stream != null)
                        stream.close();
                } catch (IOException e) {

                }
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {

                }
            }
        }
        return mediaMsg.status;
    }

}
