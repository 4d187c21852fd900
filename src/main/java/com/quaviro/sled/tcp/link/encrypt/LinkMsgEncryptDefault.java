/*
 * Encrypts one-to-one message text through the plugin's message encryption API and carries the
 * cipher bytes as a single-line Base64 string, so the result fits in text payloads.
 */
package com.quaviro.sled.tcp.link.encrypt;

import android.util.Base64;

import com.quaviro.sled.plugin.MsgEncryptorPlugin;

public class LinkMsgEncryptDefault implements ILinkMsgEncrypt {
    @Override
    public String p2pEncrypt(String talkWithId, String input) throws Exception {
        byte[] result = MsgEncryptorPlugin.getMsgEncryptApi().p2pEncrypt(talkWithId, input.getBytes());
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    @Override
    public String p2pDecrypt(String talkWithId, String input) throws Exception {
        // Input must be the NO_WRAP Base64 produced by p2pEncrypt; the text is rebuilt with the
        // platform default charset, matching getBytes in p2pEncrypt.
        byte[] result = MsgEncryptorPlugin.getMsgEncryptApi().p2pDecrypt(talkWithId, Base64.decode(input, Base64.NO_WRAP));
        return new String(result);
    }
}
