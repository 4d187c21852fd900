package com.quaviro.sled.msgctr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.apns.processor.ProcessorBase;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.model.MessageResourceModel;
import com.quaviro.sled.model.message.FileStorageMessageContent;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.ClipboardManagerUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.ShareToChatUtil;
import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the chat screen does with one message: send, delete, cancel (revoke your own), copy,
 * forward, merge several into one, open its media, and the read instructions and receipt records
 * of read-receipt and delete-after-read messages.
 */
public class MessageHelper {

    /** The message a row shows; a message is its own real message. */
    public static DMessageModel getRealMsg(DMessageModel msg) {
        return msg;
    }

    public static void sendMessage(DMessageModel msg) {
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msg);
    }

    public static void deleteMsg(DMessageModel msg) {
        if (msg != null)
            deleteMsg(msg.getMsgId());
    }

    /** Deletes the message here and from the send queue; the conversation shows the one before. */
    public static void deleteMsg(String msgId) {
        DMessageModel msg = DMessageModel.getById(msgId);
        MessageService.getClient().deleteMessage(msgId);
        if (msg == null)
            return;
        msg.delete();
        ChatConversationManager.getInstance().refreshLastMessage(msg.getTalkWithId());
        Intent intent = new Intent(CommonStatic.ACTION_DELETED_MSG);
        intent.putExtra("msgId", msgId);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /** Cancels (revokes) your own message: a type 66 message to the other side, then the message shows as withdrawn. */
    public static void cancelMessage(final DMessageModel msg, final Method.Action cbSuccess, final Method.Action1<String> cbFail) {
        MessageService.getClient().cancelMessage(msg.toAAModel(), new Method.Action() {
            @Override
            public void invoke() {
                DMessageModel stored = DMessageModel.getById(msg.getMsgId());
                DMessageModel target = stored != null ? stored : msg;
                MessageContent content = target.getMessageContent();
                if (content != null)
                    content.onCancel();
                ProcessorBase.changeMessageToCancelState(target);
                target.save();
                ChatConversationManager.getInstance().refreshLastMessage(target.getTalkWithId());
                Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
                intent.putExtra("msgId", target.getMsgId());
                BaseApplication.Instance.sendLocalBroadcast(intent);
                if (cbSuccess != null)
                    cbSuccess.invoke();
            }
        }, cbFail);
    }

    public static void cancelMessageWithProgress(Context context, DMessageModel msg) {
        cancelMessage(msg, null, new Method.Action1<String>() {
            @Override
            public void invoke(String error) {
                BaseApplication.Instance.postToast(TextUtils.isEmpty(error) ? UITools.getLocaleTextResource(R.string.send_fail) : error, Toast.LENGTH_SHORT);
            }
        });
    }

    public static void copyMessage(Context context, DMessageModel msg) {
        String text = msg.getMsgType() == BaseMessageModel.MSG_TYPE_TEXT || msg.getMsgType() == BaseMessageModel.MSG_TYPE_ERROR ? msg.getContent() : msg.getKeyword();
        ClipboardManagerUtil.saveToClipboardCore(context, text);
    }

    /** Picks contacts and sends each a copy of the message. */
    public static void forwardMessage(Context context, final DMessageModel msg) {
        ShareToChatUtil.shareToChat(context, new Method.Func4E<String, Integer, String, String, DMessageModel>() {
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                return LinkMessageClient.createMsgModelStatic(talkCompany, talkWithId, talkWithName, talkWithType,
                        msg.getMsgType(), msg.getContent()).toDModel();
            }
        });
    }

    /** Merges messages (oldest first) into one combine-forward message (type 24), or null when there are none. */
    public static DMessageModel createMessageBy(List<DMessageModel> messages) {
        if (messages == null || messages.isEmpty())
            return null;
        DMessageModel first = messages.get(0);
        JsonObject content = new JsonObject();
        content.addProperty("talk_with_type", first.getTalkWithType());
        content.addProperty("from_name", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        content.addProperty("to_name", first.getTalkWithName());
        JsonArray msgs = new JsonArray();
        for (DMessageModel msg : messages) {
            JsonObject item = new JsonObject();
            item.addProperty("msg_type", msg.getMsgType());
            item.addProperty("content", msg.getContent());
            item.addProperty("sourceName", msg.getFromName());
            item.addProperty("createdTime", msg.getSendTime() == null ? 0 : msg.getSendTime().getTime());
            msgs.add(item);
        }
        content.add("msgs", msgs);
        return LinkMessageClient.createMsgModelStatic(first.getTalkWithCompany(), first.getTalkWithId(), first.getTalkWithName(),
                first.getTalkWithType(), 24, content.toString()).toDModel();
    }

    /** The picture messages' files: each one's name, size and stored file (its download address, the file storage's id). */
    public static List<MessageResourceModel> getImageMessageResoueces(List<DMessageModel> messages) {
        List<MessageResourceModel> result = new ArrayList<>();
        for (DMessageModel msg : messages) {
            if (msg.getMsgType() != BaseMessageModel.MSG_TYPE_IMAGE)
                continue;
            ImageMessageContent content = (ImageMessageContent) msg.getMessageContent();
            FileModel file = new FileModel();
            file.setFilename(content.getFileName());
            file.setFileSize(content.getSize());
            file.setDiskId(content.getDownloadUrl());
            file.setFilePath(ImageDownloader.Scheme.ofUri(content.getDownloadUrl()) == ImageDownloader.Scheme.UNKNOWN
                    ? ImageDownloader.Scheme.STORE.wrap(content.getDownloadUrl()) : content.getDownloadUrl());
            file.setLocatedType(FileModel.FILE_STORAGE);
            result.add(new MessageResourceModel(msg, file, null));
        }
        return result;
    }

    public static void openMedia(Activity activity, DMessageModel msg, String source) {
        Intent intent = createMediaActivityIntent(activity, msg, source);
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
        else
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.app_open_fail), Toast.LENGTH_SHORT);
    }

    /** Views the message's file: the local copy when there is one, else source or its download address. */
    public static Intent createMediaActivityIntent(Activity activity, DMessageModel msg, String source) {
        Uri uri;
        if (!TextUtils.isEmpty(msg.getFilePath()) && new File(msg.getFilePath()).exists())
            uri = Uri.fromFile(new File(msg.getFilePath()));
        else if (!TextUtils.isEmpty(source))
            uri = Uri.parse(source);
        else {
            MessageContent content = msg.getMessageContent();
            String url = content instanceof FileStorageMessageContent ? ((FileStorageMessageContent) content).getDownloadUrl() : null;
            uri = Uri.parse(url == null ? "" : url);
        }
        String type = msg.getMsgType() == BaseMessageModel.MSG_TYPE_IMAGE ? "image/*" : msg.getMsgType() == BaseMessageModel.MSG_TYPE_VIDEO || msg.getMsgType() == BaseMessageModel.MSG_TYPE_REMOTE_VIDEO ? "video/*" : "*/*";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.putExtra("msg", msg);
        return intent;
    }

    /** A message of a type this version doesn't know shows only when it asks old clients for a hint. */
    public static boolean processUnkonwMsg(DMessageModel msg) {
        return msg.isHint4OldClient();
    }

    /** Calls that were ringing or talking when the app stopped are over: marks them ended. */
    public static void resetAllCallMsgStateWhenStart() {
        for (DMessageModel msg : new com.raizlabs.android.dbflow.sql.language.Select().from(DMessageModel.class)
                .where(com.quaviro.sled.model.DMessageModel_Table.msg_type.in(java.util.Arrays.asList(15, 22))).queryList()) {
            try {
                if (!msg.getLocalExtraInfoSafe().optBoolean("isEnd")) {
                    msg.getLocalExtraInfoSafe().put("isEnd", true);
                    msg.save();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Your group message that needs a receipt: one unread receipt record per other member. */
    public static void createRecReceiptMessageModel(DMessageModel msg) {
        String self = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        for (DGroupUserRelationModel member : DGroupUserRelationModel.getDefaultQuery(msg.getTalkWithId(), null).queryList()) {
            if (self.equals(member.getUserId()) || DReadReceiptMessage.getSingle(msg.getMsgId(), member.getUserId()) != null)
                continue;
            DReadReceiptMessage receipt = new DReadReceiptMessage();
            receipt.setMsgId(msg.getMsgId());
            receipt.setUserId(member.getUserId());
            DUserModel user = DUserModel.getUserById(member.getUserId());
            receipt.setUserName(user != null ? user.getName() : member.getUserId());
            receipt.setReaded(false);
            receipt.setCreateTime(new Date());
            receipt.save();
        }
        msg.refreshRecReceiptCount();
    }

    /**
     * Tells the sender that a received message was read: a read instruction (cmd 1 for a
     * delete-after-read message, else 2) naming the message goes to the sender.
     */
    public static void sendRecReceiptReadedInstruct(DMessageModel msg) {
        if (msg == null || !msg.isReceived())
            return;
        msg.setReadOnScreen(1);
        msg.save();
        MessageReadedInstructModel instruct = new MessageReadedInstructModel();
        instruct.setMsgId(new RandomGUID().valueAfterMD5);
        instruct.setTalkWithType(msg.getTalkWithType());
        instruct.setTalkWithId(msg.getTalkWithId());
        instruct.setLastSendTime(msg.getSendTime() == null ? 0 : msg.getSendTime().getTime());
        instruct.setCmd(msg.isDeleteAfterRead() ? 1 : 2);
        instruct.setReadMsgIds(msg.getMsgId());
        instruct.setReadMsgTypes(String.valueOf(msg.getMsgType()));
        instruct.setMsgSendToId(msg.getFromId());
        instruct.setMsgSendToName(msg.getFromName());
        instruct.setMsgSendToType(1);
        instruct.setMsgSendToCompany(msg.getFromCompany());
        instruct.setClientReadTime(new Date(MessageService.getClient().getCurrentServerTime()));
        instruct.setIsSended(false);
        instruct.save();
        MessageService.getClient().sendMessageReadedInstruct(instruct);
    }
}
