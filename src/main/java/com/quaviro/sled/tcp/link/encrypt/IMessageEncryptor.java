/*
 * Contract for per-conversation encryption of message text and media files, selected by talk type
 * and peer id; MessageEncryptorIslab needs init to succeed before any other call.
 */
package com.quaviro.sled.tcp.link.encrypt;

/**第三方 加密接口*/
public interface IMessageEncryptor {
    void init() throws Exception;
    String encryptText(int talkwithType, String talkWithId, String content) throws Exception;
    /**
     * Must accept the output of encryptText for the same talk type and id.
     */
    String decryptText(int talkwithType, String talkWithId, String content) throws Exception;

    /**加密文件后，返回key*/
    String encryptMedia(int talkwithType, String talkWithId, String originalFilePath, String encryptedFilePath) throws Exception;
    /**解密文件*/
    void decryptMedia(int talkwithType, String talkWithId, String encryptedFilePath, String originalFilePath, String key) throws Exception;
}
