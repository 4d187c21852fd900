/*
 * Text message content kept as a CharSequence with expressions already parsed. The stored content
 * string is link-encrypted per conversation. parseContentString therefore decrypts, trims and
 * parses expressions, and toContentString encrypts the plain text again.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.encrypt.LinkMsgEncryptUtil;
import com.quaviro.sled.util.ExpressionsFactory;

public class TextMessageContent extends MessageContent {

    protected CharSequence text;

    public TextMessageContent() {
        super();
    }

    public TextMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content){
        // Needs msgEntity to be set. If decryption throws, the exception is printed and the
        // original string is parsed as it is.
        try {
            content = LinkMsgEncryptUtil.decrypt(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        text = ExpressionsFactory.getInstance().parseExpressionsOfContent(content.trim());

    }

    @Override
    public String toContentString(){
        try {
            // If encryption throws, the plain text is returned, so the content string can be
            // unencrypted.
            return LinkMsgEncryptUtil.encrypt(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return text.toString();
        }
    }

    @Override
    public String getBrief() {
        return text.toString();
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(String text) {
        this.text = ExpressionsFactory.getInstance().parseExpressionsOfContent(text);
    }

    @Override
    public String encrypt() throws Throwable {
        return MessageService.getClient().getMessageEncryptor().encryptText(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), text.toString());
    }

    @Override
    public String decrypt() throws Exception {
        String plainText = MessageService.getClient().getMessageEncryptor().decryptText(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), text.toString());
        // The plaintext also passes through parseContentString, so the link decryption step runs
        // on it before it becomes text.
        parseContentString(plainText);
        return plainText;
    }
}
