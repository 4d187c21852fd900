package org.cyletra.islab.islabv13.facade;

import java.util.Arrays;

import org.cyletra.islab.islabv13.constants.Constants;
import org.cyletra.islab.islabv13.inner.SerializationUtil;
import org.cyletra.islab.islabv13.model.Message;
import org.cyletra.islab.islabv13.model.TransFromKeyInfo;

public class KeyHelper {
    /**
     * Re-encrypts a key for a new recipient. sourceFrom and sendTo use 0 for peer-to-peer and any
     * other value for group. Returns the status of the failed decryption, or of the encryption
     * (0 on success).
     */
    public static int transformKey(TransFromKeyInfo transFromKeyInfo) {
        Message message = SerializationUtil.deserialize(transFromKeyInfo.srcKeyInfo, Message.class);
        byte[] key = null;
        if (transFromKeyInfo.sourceFrom == 0) {
            Message keyMessage = P2PHelper.handleP2PTextMessage(message, transFromKeyInfo.sourceId);
            // A decrypt failure leaves the ciphertext in its message; that failed message is passed
            // on as destKeyInfo instead of being re-wrapped as the key, and its status is returned.
            key = keyMessage.getMessage();
            if (Arrays.equals(key, message.getMessage())) {
                transFromKeyInfo.destKeyInfo = SerializationUtil.serialize(keyMessage);
                return keyMessage.getStatus();
            }
        } else {
            Message keyMessage = GroupHelper.handleGroupTextMessage(message, transFromKeyInfo.sourceId);
            key = keyMessage.getMessage();
            if (Arrays.equals(key, message.getMessage())) {
                transFromKeyInfo.destKeyInfo = SerializationUtil.serialize(keyMessage);
                return keyMessage.getStatus();
            }
        }
        if (transFromKeyInfo.sendTo == 0) {
            Message userMsg = new Message(Constants.MEDIA_AUDIO, key);
            Message keyMessage = P2PHelper.preHandleP2PTextMessage(userMsg, transFromKeyInfo.targetId);
            transFromKeyInfo.destKeyInfo = SerializationUtil.serialize(keyMessage);
            return keyMessage.getStatus();
        } else {
            Message userMsg = new Message(Constants.MEDIA_AUDIO, key);
            Message keyMessage = GroupHelper.preHandleGroupTextMessage(userMsg, transFromKeyInfo.targetId);
            transFromKeyInfo.destKeyInfo = SerializationUtil.serialize(keyMessage);
            return keyMessage.getStatus();
        }
    }
}
