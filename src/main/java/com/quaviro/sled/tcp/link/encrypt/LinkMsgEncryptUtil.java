/*
 * Static entry point that routes message text through one ILinkMsgEncrypt, chosen once in the
 * class initializer; only private-chat messages are transformed, and every other talk type passes
 * through untouched.
 */
package com.quaviro.sled.tcp.link.encrypt;

import com.quaviro.sled.model.BaseMessageModel;

public class LinkMsgEncryptUtil {
    protected static ILinkMsgEncrypt linkMsgEncrypt;
    static{
        initLinkMsgEncrypt();
    }
    protected static void initLinkMsgEncrypt(){
        //默认不加密
        boolean useDefaultEncrypt = false;
        // With the flag false, the pass-through implementation is installed, so encrypt and
        // decrypt return their input unchanged.
        if(useDefaultEncrypt){
            linkMsgEncrypt = new LinkMsgEncryptDefault();
        }
        else {
            linkMsgEncrypt = new EmptyLinkMsgEncrypt();
        }
    }

    /**
     * 单聊消息加密
     */
    public static String encrypt(int talkWithType, String talkWithId, String input) throws Exception{
        String result = input;
        // Group and other talk types skip the cipher entirely.
        if(talkWithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE){
            result = linkMsgEncrypt.p2pEncrypt(talkWithId, input);
        }
        return result;
    }

    /**
     * 单聊消息解密
     */
    public static String decrypt(int talkWithType, String talkWithId, String input) throws Exception{
        String result = input;
        if(talkWithType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE){
            result = linkMsgEncrypt.p2pDecrypt(talkWithId, input);
        }
        return result;
    }
}
