package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.message.search.MessageSearchInTalkWithFragment;
import com.quaviro.message.view.fragment.ChatFragment;
import com.quaviro.message.view.fragment.ChatResourcesFragment;
import com.quaviro.message.view.messagecontent.MessageContentViewFactoryImpl;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.dao.MessageOperateApi;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DeleteAfterReadMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.message.FileStorageMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.module.empty.EmptyMessageCenterApi;
import com.quaviro.sled.module.message.IMessageContentViewFactory;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.msgctr.StartVideoCall;
import com.quaviro.sled.msgctr.StartVoiceCall;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.link.send.DeleteConversationSendPackage;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.ShareToChatUtil;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The message centre module's API: opens chats and the message centre, saves and sends messages
 * (text, pictures, files), keeps read state and conversations, and deletes conversations. What
 * the chat jobs don't reach stays with {@link EmptyMessageCenterApi}.
 */
public class MessageCenterApi extends EmptyMessageCenterApi {

    @Override
    public boolean isEnable() {
        return true;
    }

    // ---- screens ----

    @Override
    public void goToActivityChat(Context context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType) {
        context.startActivity(makeChatIntent(context, talkWithCompany, talkWithId, talkWithName, talkWithType));
    }

    @Override
    public void goToActivityChat(Activity context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType, boolean refreshUnreadEnable) {
        goToActivityChat(context, talkWithCompany, talkWithId, talkWithName, talkWithType);
    }

    @Override
    public Intent makeChatIntent(Context context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatFragmentActivity.class, ChatFragment.class);
        intent.putExtra("talkWithCompany", talkWithCompany);
        intent.putExtra("talkWithId", talkWithId);
        intent.putExtra("talkWithName", talkWithName);
        intent.putExtra("talkWithType", talkWithType);
        return intent;
    }

    @Override
    public Intent makeChatIntentNewInstance(Context context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType) {
        Intent intent = makeChatIntent(context, talkWithCompany, talkWithId, talkWithName, talkWithType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void gotoMessageMain(Context context) {
        gotoMessageMain(context, false);
    }

    @Override
    public void gotoMessageMain(Context context, boolean needForwardActivity) {
        Intent intent = NormalFragmentActivity.makeIntent(context, MessageCenterFragment.class);
        intent.putExtra("title", UITools.getLocaleTextResource(R.string.message_text));
        context.startActivity(intent);
    }

    @Override
    public Intent generaSearchMessageIntent(Context context, int type, String targetId, String targetName) {
        // The search of the conversation given: the word typed lists its messages that hold it.
        Intent intent = NormalFragmentActivity.makeIntent(context, MessageSearchInTalkWithFragment.class);
        intent.putExtra("talkWithType", type);
        intent.putExtra("talkWithId", targetId);
        intent.putExtra("talkWithName", targetName);
        return intent;
    }

    @Override
    public Intent generaChatResourcesIntent(Context context, int targetType, String targetId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ChatResourcesFragment.class);
        intent.putExtra("title", UITools.getLocaleTextResource(R.string.contact_chat_files));
        intent.putExtra("talkWithId", targetId);
        return intent;
    }

    @Override
    public IMessageContentViewFactory getMessageContentViewFactory() {
        return MessageContentViewFactoryImpl.getInstance();
    }

    // ---- who may be talked with ----

    @Override
    public boolean isCanUserChat(DUserModel userModel, OObject<String> tipMessage) {
        return userModel != null;
    }

    @Override
    public boolean isCanChat(DOrganizationModel orgModel, OObject<String> tipMessage) {
        return orgModel != null;
    }

    @Override
    public boolean isCanChat(SelectorModel selectorModel, OObject<String> tipMessage) {
        return selectorModel != null;
    }

    @Override
    public boolean isCanChat(List<SelectorModel> selectorModelLit, OObject<String> tipMessage) {
        for (SelectorModel model : selectorModelLit) {
            if (!isCanChat(model, tipMessage))
                return false;
        }
        return true;
    }

    @Override
    public boolean isCanGroupChat(String groupId, OObject<String> tipMessage) {
        return !TextUtils.isEmpty(groupId);
    }

    @Override
    public boolean isCanAccountChat(String account, OObject<String> tipMessage) {
        return !TextUtils.isEmpty(account);
    }

    // ---- saving and sending ----

    /** Stores a received or sent message; false when it could not be stored. */
    @Override
    public boolean saveMessage(DMessageModel message) {
        try {
            message.save();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean saveMessage(MessageModel message) {
        return saveMessage(message.toDModel());
    }

    @Override
    public void saveAndSendMessage(DMessageModel messageToSend) {
        saveAndSendMessage(messageToSend, null, null);
    }

    @Override
    public void saveAndSendMessage(DMessageModel message, Method.Action1<MessageReceiptModel> onSuccess, Method.Action1<MessageReceiptModel> onFail) {
        message.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SENDING);
        saveMessage(message);
        ChatConversationManager.getInstance().refreshLastMessage(message.getTalkWithId());
        MessageService.getClient().sendDMessage(message, onSuccess, onFail);
    }

    @Override
    public void sendTxtMessage(Activity context, String targetId, String targetName, String targetAvatar, int targetType, String content) {
        saveAndSendMessage(LinkMessageClient.createMsgModelStatic(null, targetId, targetName, targetType, BaseMessageModel.MSG_TYPE_TEXT, content).toDModel());
    }

    @Override
    public void sendImgMessage(Activity context, String targetId, String targetName, String targetAvatar, int targetType, String path) {
        sendMessage(context, targetId, targetName, targetAvatar, targetType, path, 2);
    }

    @Override
    public void sendFileMessage(Activity context, String targetId, String targetName, String targetAvatar, int targetType, String fileId, String name, String url, String type, long fileSize) {
        // Its callers pass a null first, then the talk id, its name, its type, a null, the local path,
        // the extension, the file name and the size.
        sendMessage(context, targetName, targetAvatar, null, targetType, name, 3);
    }

    /**
     * Sends the file at path as a message of messageType (2 picture, 3 file, 5 video, 6 voice):
     * the message shows at once, its file is uploaded to the file storage before it goes out.
     */
    @Override
    public void sendMessage(Activity context, String targetId, String targetName, String targetAvatar, int targetType, String path, int messageType) {
        DMessageModel msg = LinkMessageClient.createMsgModelStatic(null, targetId, targetName, targetType, messageType).toDModel();
        MessageContent content = msg.getMessageContent();
        ((FileStorageMessageContent) content).setSendFile(new File(path));
        msg.refreshByMessageContent(content);
        msg.setKeyword(content.getMsgKeyword());
        saveAndSendMessage(msg);
    }

    @Override
    public void shareImageToChat(Context context, File imageFile, String fileName) {
        ShareToChatUtil.shareImageToChat(context, imageFile, fileName);
    }

    @Override
    public void shareLinkToChat(Context context, String brief, String content, String url) {
        ShareToChatUtil.shareLinkToChat(context, brief, content, url);
    }

    // The callers pass ShareToChatUtil's arguments in its order.
    @Override
    public void shareRawToChat(Context context, int msgType, String content) {
        ShareToChatUtil.shareRawToChat(context, msgType, content);
    }

    @Override
    public void shareTextToChat(Context context, String text) {
        ShareToChatUtil.shareTextToChat(context, text);
    }

    @Override
    public void shareImageToChat(Context context, String downloadUrl, String fileName, long size, String extension) {
        ShareToChatUtil.shareImageToChat(context, downloadUrl, fileName, size, extension);
    }

    @Override
    public void shareFileToChat(Context context, String downloadUrl, String fileName, long size, String extension) {
        ShareToChatUtil.shareFileToChat(context, downloadUrl, fileName, size, extension);
    }

    @Override
    public void shareVideoToChat(Context context, String thumbnail, String downloadUrl, String fileName, long size, String extension) {
        ShareToChatUtil.shareVideoToChat(context, thumbnail, downloadUrl, fileName, size, extension);
    }

    @Override
    public void shareDiskToChat(Context context, String shareId, String shareName, String shareHref, String baseUrl, String password, Long size) {
        ShareToChatUtil.shareDiskToChat(context, shareId, shareName, shareHref, baseUrl, password, size);
    }

    @Override
    public void setMessageVisible(DMessageModel message, boolean visible) {
        message.setVisible(visible);
        if (message.exists())
            message.update();
    }

    // ---- read state ----

    @Override
    public void setTargetTalkWithIdMessageReaded(String talkId) {
        setTargetTalkWithIdMessageReadedWithTime(talkId, Long.MAX_VALUE);
    }

    /** Marks the received messages of a conversation sent up to readTime read, and tells the server. */
    @Override
    public void setTargetTalkWithIdMessageReadedWithTime(String talkId, long readTime) {
        List<DMessageModel> unread = new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkId))
                .and(DMessageModel_Table.is_read.eq(false))
                .and(DMessageModel_Table.is_received.eq(true))
                .queryList();
        List<DMessageModel> readed = new ArrayList<>();
        for (DMessageModel msg : unread) {
            if (msg.getSendTime() != null && msg.getSendTime().getTime() > readTime)
                continue;
            msg.setRead(true);
            msg.update();
            readed.add(msg);
        }
        DChatConversationModel conversation = ChatConversationManager.getInstance().find(talkId);
        if (conversation != null && !conversation.getTagList().isEmpty()) {
            conversation.removeAutoReadTags();
            conversation.save();
        }
        if (readed.isEmpty())
            return;
        if (readTime == Long.MAX_VALUE)
            MessageOperateApi.handleMessageReadedListenerWithMsgs(readed);
        ChatConversationManager.getInstance().reloadUnreadCount(talkId);
    }

    @Override
    public void setMessageReadedWithMsgIds(String[] messageIds) {
        List<String> talkIds = new ArrayList<>();
        for (String msgId : messageIds) {
            DMessageModel msg = DMessageModel.getById(msgId);
            if (msg == null)
                continue;
            if (!msg.isRead() || msg.getIsReadOnScreen() != BaseMessageModel.IS_READ_ON_SCREEN_READED) {
                msg.setRead(true);
                msg.setReadOnScreen(BaseMessageModel.IS_READ_ON_SCREEN_READED);
                msg.update();
            }
            if (!talkIds.contains(msg.getTalkWithId()))
                talkIds.add(msg.getTalkWithId());
        }
        for (String talkId : talkIds)
            ChatConversationManager.getInstance().reloadUnreadCount(talkId);
        notifyMessageReaded();
    }

    @Override
    public void setMessageReadedWithMsgs(String targetId, List<DMessageModel> messages) {
        List<String> ids = new ArrayList<>();
        for (DMessageModel msg : messages)
            ids.add(msg.getMsgId());
        setMessageReadedWithMsgIds(ids.toArray(new String[0]));
    }

    @Override
    public void setMessageReaded() {
        for (DChatConversationModel conversation : ChatConversationManager.getInstance().copy2())
            setTargetTalkWithIdMessageReaded(conversation.getTalkWithId());
    }

    @Override
    public void notifyMessageReaded() {
        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_MESSAGE_READED));
    }

    @Override
    public void calibrationUnreadCountOnPause() {
        calibrationUnreadCountOnResume();
    }

    @Override
    public void calibrationUnreadCountOnResume() {
        for (DChatConversationModel conversation : ChatConversationManager.getInstance().copy2())
            ChatConversationManager.getInstance().reloadUnreadCount(conversation.getTalkWithId());
    }

    @Override
    public void sendRecReceiptReadedInstruct(DMessageModel message) {
        MessageHelper.sendRecReceiptReadedInstruct(message);
    }

    /** Read delete-after-read messages whose read instruction may not have gone out: sends it again. */
    @Override
    public void sendDeleteAfterReadMessageReadedInstructFromDb() {
        for (DeleteAfterReadMessageModel model : new Select().from(DeleteAfterReadMessageModel.class).queryList()) {
            DMessageModel msg = DMessageModel.getById(model.getMsgId());
            if (msg == null)
                model.delete();
            else
                MessageHelper.sendRecReceiptReadedInstruct(msg);
        }
    }

    // ---- deleting ----

    @Override
    public void deleteMsg(String msgId) {
        MessageHelper.deleteMsg(msgId);
    }

    /**
     * Removes a conversation from the list (it comes back with its next message). Where the
     * enterprise clears deleted conversations, its messages go too, here and (0x69) on the server.
     */
    @Override
    public void deleteChatConversation(String targetId) {
        DChatConversationModel conversation = ChatConversationManager.getInstance().find(targetId);
        if (conversation == null)
            return;
        DMessageModel last = conversation.getMessageModel();
        conversation.setDelete(true);
        conversation.setUnreadCount(0);
        conversation.save();
        setTargetTalkWithIdMessageReaded(targetId);
        if (SystemConfigModel.isSendCmdDeleteConversation()) {
            long lastSendTime = last == null || last.getSendTime() == null ? System.currentTimeMillis() : last.getSendTime().getTime();
            MessageService.getClient().sendEnsureSuccessPackage(new DeleteConversationSendPackage(targetId, lastSendTime));
            for (DMessageModel msg : new Select().from(DMessageModel.class).where(DMessageModel_Table.talk_with_id.eq(targetId)).queryList())
                msg.delete();
        }
        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE));
    }

    @Override
    public void cancelMsgNtf(String msgId) {
        APNSMessageProcessor.getInstance().cancelNotification(msgId);
    }

    @Override
    public void cancelMsgNtfByCategoryId(String userId) {
        APNSMessageProcessor.getInstance().cancelNotificationByCategoryId(userId);
    }

    @Override
    public boolean isChatPluginEnable() {
        return ChatRtcPlugin.isYtxChatEnable();
    }

    @Override
    public void startVoiceCall(int targetType, String targetId, String targetName, String targetCompany, BaseActivity context) {
        StartVoiceCall call = new StartVoiceCall(context, targetType, targetId, targetName, targetCompany);
        if (targetType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) call.startPrivate(); else if (targetType == BaseMessageModel.TALK_WITH_TYPE_GROUP) call.startGroup(); else call.startOrg();
    }

    @Override
    public void startVideoCall(int targetType, String targetId, String targetName, String targetCompany, BaseActivity context) {
        StartVideoCall call = new StartVideoCall(context, targetType, targetId, targetName, targetCompany);
        if (targetType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) call.startPrivate(); else if (targetType == BaseMessageModel.TALK_WITH_TYPE_GROUP) call.startGroup(); else call.startOrg();
    }
}
