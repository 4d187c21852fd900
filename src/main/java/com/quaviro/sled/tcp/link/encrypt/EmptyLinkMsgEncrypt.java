/*
 * Pass-through ILinkMsgEncrypt whose encrypt and decrypt both return the input unchanged and
 * ignore the peer id.
 */
package com.quaviro.sled.tcp.link.encrypt;

public class EmptyLinkMsgEncrypt implements ILinkMsgEncrypt {
    @Override
    public String p2pEncrypt(String talkWithId, String input) throws Exception {
        return input;
    }

    @Override
    public String p2pDecrypt(String talkWithId, String input) throws Exception {
        return input;
    }
}
