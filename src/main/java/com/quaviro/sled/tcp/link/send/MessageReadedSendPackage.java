/*
 * Sends a read instruction as a hidden message through the MessageSendPackage machinery. Type 97
 * instructions become a type 97 message carrying the read ids; all others become a type 95 message
 * with a JSON body. The message goes to the instruction's target or, when there is none, to the
 * logged-in user. The package is ready only while the link client is online, retries without
 * limit, and on success marks the instruction sent by its msgId.
 */
package com.quaviro.sled.tcp.link.send;

import android.text.TextUtils;

import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReadedSendPackage extends MessageSendPackage {
    protected LinkMessageClient messageClient;
    public MessageReadedSendPackage(LinkMessageClient messageClient, MessageReadedInstructModel messageReadedInstructModel) throws JSONException {
        super(createMessageModel(messageReadedInstructModel));
        this.messageClient = messageClient;
        this.messageReadedInstructModel = messageReadedInstructModel;
        setMaxTryCount(Integer.MAX_VALUE);
    }

    /**
     * Runs inside the super call, so it cannot use instance fields and takes the instruction as
     * its argument.
     */
    static MessageModel createMessageModel(MessageReadedInstructModel messageReadedInstructModel) {
        MessageModel msgModel = null;

        if(messageReadedInstructModel.getType() == 97) {
            msgModel = LinkMessageClient.createMsgModelStatic(
                    messageReadedInstructModel.getMsgSendToCompany(),
                    messageReadedInstructModel.getMsgSendToId(),
                    messageReadedInstructModel.getMsgSendToName(),
                    messageReadedInstructModel.getMsgSendToType(),
                    97,
                    messageReadedInstructModel.getReadMsgIds());

        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                // A cmd of 0 is left out of the body. The values 1 and 2 are also applied below as
                // delete-after-read and needs-read-receipt.
                if(messageReadedInstructModel.getCmd() != 0) {
                    jsonObject.put("cmd", messageReadedInstructModel.getCmd());
                }
                // With no read ids, the body names the conversation (toType, toId) and its
                // lastSendTime. Otherwise it carries the listed ids and their types.
                if (TextUtils.isEmpty(messageReadedInstructModel.getReadMsgIds())) {
                    jsonObject.put("toType", messageReadedInstructModel.getTalkWithType());
                    jsonObject.put("toId", messageReadedInstructModel.getTalkWithId());
                    jsonObject.put("lastSendTime", messageReadedInstructModel.getLastSendTime());
                } else {
                    jsonObject.put("readMsgIds", messageReadedInstructModel.getReadMsgIds());
                    jsonObject.put("readMsgTypes", messageReadedInstructModel.getReadMsgTypes()
                    );
                }
                // clientReadTime is sent as epoch milliseconds, and only when it is set.
                if(messageReadedInstructModel.getClientReadTime() != null)
                    jsonObject.put("clientReadTime", messageReadedInstructModel.getClientReadTime().getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String content = jsonObject.toString();
            // An empty send-to id addresses the message to the logged-in user's own id and name,
            // with target type 1.
            if(TextUtils.isEmpty(messageReadedInstructModel.getMsgSendToId()))
                msgModel = LinkMessageClient.createMsgModelStatic(null,
                        ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId(),
                        ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName(),
                        1, 95, content);
            else {
                msgModel = LinkMessageClient.createMsgModelStatic(
                        messageReadedInstructModel.getMsgSendToCompany(),
                        messageReadedInstructModel.getMsgSendToId(),
                        messageReadedInstructModel.getMsgSendToName(),
                        messageReadedInstructModel.getMsgSendToType(),
                        95, content);
            }
        }

        // The instruction's msgId becomes the message id, and the message is kept invisible and
        // out of unread counts.
        msgModel.setMsgId(messageReadedInstructModel.getMsgId());
        msgModel.setIsVisible(false);
        msgModel.setCountUnread(false);
        if(messageReadedInstructModel.getCmd() == 1)
            msgModel.setDeleteAfterRead(true);
        else if(messageReadedInstructModel.getCmd() == 2)
            msgModel.setNeedReadReceipt(true);
        return msgModel;
    }

    public MessageReadedInstructModel getMessageReadedInstructModel() {
        return messageReadedInstructModel;
    }

    protected MessageReadedInstructModel messageReadedInstructModel;

    @Override
    protected void success() {
        super.success();
        MessageReadedInstructModel.sended(messageReadedInstructModel.getMsgId());
    }

    @Override
    public void reset() throws Exception{
        // Reapplied after MessageSendPackage.reset, which lifts the limit only when the message
        // needs retry.
        super.reset();
        setMaxTryCount(Integer.MAX_VALUE);
    }

    @Override
    public boolean isPrepared() {
        return !messageClient.isOffLine();
    }
}
