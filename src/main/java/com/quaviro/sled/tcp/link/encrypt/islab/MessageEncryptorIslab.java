/*
 * Adapts the islab SDK to IMessageEncryptor: init passes the stored access token and the self node
 * id to InitHelper.sdkInit, and the text and media calls then dispatch to P2PHelper for private
 * chats and GroupHelper for groups. Peer ids are qualified with the self node id before each SDK
 * call, so init must run first to set selfNode. Text cipher bytes and media keys travel as
 * single-line Base64 strings. For talk types other than private or group, text is left unchanged
 * and encryptMedia fails for lack of a key.
 */
package com.quaviro.sled.tcp.link.encrypt.islab;

import android.text.TextUtils;
import android.util.Base64;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DInteractionNodeModel;
import com.quaviro.sled.tcp.link.encrypt.IMessageEncryptor;
import com.quaviro.sled.util.SharedPrefManager;

import java.io.File;
import java.util.Collections;

import org.cyletra.islab.islabv13.facade.GroupHelper;
import org.cyletra.islab.islabv13.facade.InitHelper;
import org.cyletra.islab.islabv13.facade.P2PHelper;
import org.cyletra.islab.islabv13.model.MediaMessage;
import org.cyletra.islab.islabv13.model.Message;

public class MessageEncryptorIslab implements IMessageEncryptor{

    /**
     * Set by init and read by formatTalkWithId; it stays null until init has run.
     */
    protected DInteractionNodeModel selfNode;
    @Override
    public void init() throws Exception {
        selfNode = DInteractionNodeModel.getSelfNode();
        if(selfNode == null){
            throw new CustomException("selfNode empty!");
        }
        String accessToken = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
        boolean status = InitHelper.sdkInit(BaseApplication.Instance, accessToken, selfNode.getNodeId());
        if(!status){
            throw new CustomException("MessageEncryptorIslab 初始化失败!");
        }
    }

    /**
     * Ids that already contain @ pass through; otherwise the self node id is appended, so u100
     * with node n1 becomes u100@n1.
     */
    protected String formatTalkWithId(String talkWithId){
        return talkWithId.contains("@") ? talkWithId : talkWithId+"@"+selfNode.getNodeId();
    }

    @Override
    public String encryptText(int talkwithType, String talkWithId, String content) throws Exception {
        //islab 加密后 是byte[], 然后使用base64转成String
        String encryptText = content;
        // Built before the type check so both branches share it; for other talk types it goes
        // unused and the plain content is returned.
        Message message = new Message(2, content.getBytes());
        if(talkwithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE){//单聊

            Message cipherMessage = P2PHelper.preHandleP2PTextMessage(message, formatTalkWithId(talkWithId));
            // Any nonzero status throws, so a private chat never gets the plain content back as
            // its result.
            if(cipherMessage.getStatus() != 0){
                throw new Exception("私聊消息加密失败，status:" + cipherMessage.getStatus());
            }
            encryptText = Base64.encodeToString(cipherMessage.getMessage(), Base64.NO_WRAP);
        }else if(talkwithType == BaseMessageModel.TALK_WITH_TYPE_GROUP){//群聊
            Message cipherMessage = GroupHelper.preHandleGroupTextMessage(message, formatTalkWithId(talkWithId));
            if(cipherMessage.getStatus() != 0){
                throw new Exception("群聊消息加密失败，status:" + cipherMessage.getStatus());
            }
            encryptText = Base64.encodeToString(cipherMessage.getMessage(), Base64.NO_WRAP);
        }
        return encryptText;
    }

    @Override
    public String decryptText(int talkwithType, String talkWithId, String content) throws Exception {
        // Starts as the input, so a failure or an unknown talk type returns the content as
        // received.
        String decryptText = content;
        try {
            if(talkwithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE){//单聊
                Message message = new Message(0, Base64.decode(content, Base64.NO_WRAP));
                Message decryptMessage = P2PHelper.handleP2PTextMessage(message, formatTalkWithId(talkWithId));
                decryptText = new String(decryptMessage.getMessage());
            }else if(talkwithType == BaseMessageModel.TALK_WITH_TYPE_GROUP){//群聊
                Message message = new Message(0, Base64.decode(content, Base64.NO_WRAP));
                Message decryptMessage = GroupHelper.handleGroupTextMessage(message, formatTalkWithId(talkWithId));
                decryptText = new String(decryptMessage.getMessage());
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return decryptText;
    }

    @Override
    public String encryptMedia(int talkwithType, String talkWithId, String originalFilePath, String encryptedFilePath) throws Exception {
        //密钥为 byte[]，使用Base64转成String
        String cipherKey = null;
        // Wraps exactly one source path and one target path; the key argument is null because the
        // SDK fills keyInfo during encryption.
        MediaMessage mediaMessage = new MediaMessage(Collections.singletonList(originalFilePath),
                Collections.singletonList(encryptedFilePath), null, 2);

        if(talkwithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE){//单聊
            int status = P2PHelper.preHandleMultiMedia(mediaMessage, formatTalkWithId(talkWithId));
            if(status != 0){
                throw new CustomException("私聊文件加密失败，status:" + status);
            }
            // The key is read from keyInfo only after a zero status and is Base64-encoded so it
            // can be passed back to decryptMedia.
            cipherKey = Base64.encodeToString(mediaMessage.keyInfo, Base64.NO_WRAP);
        }else if(talkwithType == BaseMessageModel.TALK_WITH_TYPE_GROUP){//群聊
            int status = GroupHelper.preHandleMultiMedia(mediaMessage, formatTalkWithId(talkWithId));
            if(status != 0){
                throw new CustomException("群聊文件加密失败，status:" + status);
            }
            cipherKey = Base64.encodeToString(mediaMessage.keyInfo, Base64.NO_WRAP);
        }

        // This also catches talk types other than private or group, where cipherKey stays null and
        // the call fails.
        if(TextUtils.isEmpty(cipherKey)){
            throw new Exception("cipherKey为空");
        }
        return cipherKey;
    }

    @Override
    public void decryptMedia(int talkwithType, String talkWithId, String encryptedFilePath, String originalFilePath, String cipherKey) throws Exception {
        // Decodes the Base64 key from encryptMedia back into keyInfo; the paths are swapped
        // relative to encryption, so the encrypted file is the source.
        MediaMessage mediaMessage = new MediaMessage(Collections.singletonList(encryptedFilePath),
                Collections.singletonList(originalFilePath), Base64.decode(cipherKey, Base64.NO_WRAP),
                0);
        if(talkwithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE){
            int status = P2PHelper.handleMultiMedia(mediaMessage, formatTalkWithId(talkWithId));
            // Unlike the encryption calls, decryption treats status 1 as success and anything else
            // as failure.
            if(status != 1){
                throw new CustomException("私聊文件解密失败，status:" + status);
            }
        }else if(talkwithType == BaseMessageModel.TALK_WITH_TYPE_GROUP){
            int status = GroupHelper.handleMultiMedia(mediaMessage, formatTalkWithId(talkWithId));
            if(status != 1){
                throw new CustomException("群聊文件解密失败，status:" + status);
            }
        }

        //解密成功后，删除加密文件
        File encryptedFile = new File(encryptedFilePath);
        // Reached after a successful decrypt, or directly for other talk types; the boolean result
        // of delete is ignored.
        encryptedFile.delete();
    }
}
