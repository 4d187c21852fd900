/*
 * Contract for string-to-string encryption of one-to-one message text, keyed by the peer id.
 */
package com.quaviro.sled.tcp.link.encrypt;

public interface ILinkMsgEncrypt {
    String p2pEncrypt(String talkWithId, String input) throws Exception;
    String p2pDecrypt(String talkWithId, String input) throws Exception;
}
