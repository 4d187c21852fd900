/*
 * Handles message events from the event bus. Send results are persisted, then passed to the
 * conversation manager and the push message processor. Incoming messages are bound to the
 * logged-in user and decrypted when an encryptor is set. They are then either processed as new or
 * reconciled with the stored copy. Clear-notification events cancel the processor's notifications,
 * and the processor is looked up again on every call rather than held.
 */
package com.quaviro.sled.module;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.dao.MessageOperateApi;
import com.quaviro.sled.eventbus.event.message.ClearMessageNotificationEvent;
import com.quaviro.sled.eventbus.event.message.MessageSendResultEvent;
import com.quaviro.sled.eventbus.event.message.ReceiveNewMessageEvent;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.encrypt.IMessageEncryptor;
import com.google.common.eventbus.Subscribe;

import java.util.Collections;

public class MessageClientHandler {

    /**
     * Protected so a subclass can supply another processor.
     */
    protected APNSMessageProcessor getMessageProcessor() {
        return APNSMessageProcessor.getInstance(BaseApplication.Instance);
    }

    @Subscribe
    public void messageSendResult(MessageSendResultEvent messageSendResultEvent) {
        DMessageModel msg = messageSendResultEvent.getMsg();
        if (msg == null) {
            return;
        }
        // Stores the send outcome by message id before the conversation manager and processor see
        // the message.
        DMessageModel.updateSendResult(msg.getMsgId(), msg.getSendTime(), msg.getSendStatus());
        ChatConversationManager.getInstance().receiveMessage(msg);
        getMessageProcessor().processSendResult(BaseApplication.Instance, msg);
    }

    @Subscribe
    public void receiveNewMessage(ReceiveNewMessageEvent receiveNewMessageEvent) {
        // Any failure is printed and then rethrown wrapped in RuntimeException, so it propagates
        // out of this subscriber.
        try {
            DMessageModel msg = receiveNewMessageEvent.getMsg();
            if (msg == null) {
                return;
            }
            String currLoginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            msg.initWithCurrUser(currLoginUserId);
            IMessageEncryptor messageEncryptor = MessageService.getClient().getMessageEncryptor();
            if (messageEncryptor != null) {
                // The ciphertext is read before setContent replaces it, so the message keeps both
                // the decrypted text and the encrypted original.
                String encryptContent = msg.getContent();
                MessageContent messageContent = msg.getMessageContent();
                String decryptContent = messageContent.decrypt();
                msg.setContent(decryptContent);
                msg.setEncryptedContent(encryptContent);
            }

            String msgId = msg.getMsgId();
            // An id already in the database is not processed again; only its read state and unread
            // count are reconciled.
            DMessageModel dbExistsMsg = DMessageModel.getById(msgId);
            if (dbExistsMsg == null) {
                getMessageProcessor().process(msg);
            } else {
                if (dbExistsMsg.isRead()&&dbExistsMsg.isCountUnread()){ //已读且计入未读数的消息，进行未读数量更新
                    MessageOperateApi.handleMessageReadedListenerWithMsgs(Collections.singletonList(dbExistsMsg));
                }
                // A copy marked read that was sent by someone else marks the conversation read up
                // to this message's send time, in milliseconds.
                if (msg.isRead()&& !msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReadedWithTime(msg.getTalkWithId(),msg.getSendTime().getTime());
                }
                //消息已存在时通知推送服务
                Intent intent = new Intent(CommonStatic.ACTION_APNS_SEND_RPNTF_SERVICE);
                intent.setPackage(BaseApplication.Instance.getPackageName());
                // Tells the push service which message id arrived again.
                intent.putExtra("msgId", msgId);
                MessageService.onStartCommandStatic(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw  new RuntimeException(e);
        }
    }

    @Subscribe
    public void cancelNotification(ClearMessageNotificationEvent clearMessageNotificationEvent) {
        getMessageProcessor().cancelNotification();
    }
}
