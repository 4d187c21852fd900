/*
 * Declares the message-center module's contract and holds no state of its own. It covers opening
 * chat and message screens or building Intents for them, and sharing content into a chat. It also
 * covers sending to a target given by id, name, avatar and type, saving messages and marking them
 * read, and syncing. Other calls check whether an account, user, department, selector entry or
 * group may start a chat, or handle unread counts and notifications.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EmailInboxModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.module.message.IMessageContentViewFactory;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;

import java.io.File;
import java.util.List;

import javax.activation.MimeType;

/**
 * Every method is abstract with no default, so an implementation supplies all of them. Chat, send
 * and call methods describe their target with the same id, name, avatar and int type parameters.
 */
public interface IMessageCenterApi {
    void playNotifySoundAndVibrate();
    /**
     * Declared to throw Throwable, so callers must catch or rethrow it, Errors included.
     */
    void syncData() throws Throwable;
    void setChatActionTip(String targetId, String content);
    /**
     * Takes an Activity and a needForwardActivity flag; the overload below takes any Context and
     * has no flag.
     */
    void goToActivityChat(Activity activity, String targetId, String targetName, String targetAvatar, int type, boolean needForwardActivity);
    void goToActivityChat(Context context, String targetId, String targetName, String targetAvatar, int type);
    /**
     * Returns an Intent for the caller to start, unlike the void goTo methods; so do the next two
     * methods.
     */
    Intent generaSearchMessageIntent(Context context, int type, String targetId, String targetName);
    Intent generaChatResourcesIntent(Context context, int type, String chatId);
    Intent getAutoDownloadFileFragment(Context context);

    void gotoMessageMain(Context context);
    /**
     * Adds a needForwardActivity flag to the overload above, as goToActivityChat's Activity
     * overload does.
     */
    void gotoMessageMain(Context context, boolean needForwardActivity);

    void shareRawToChat(Context context, int imgId, String content);
    void shareLinkToChat(Context context, String title, String imageUrl, String content);
    /**
     * Size is a boxed Long, so null compiles here, whereas the other share methods take a
     * primitive long.
     */
    void shareDiskToChat(Context context, String noteId, String noteName, String nodeType, String avatar, String noteContent, Long size);
    void shareVideoToChat(Context context, String videoId, String videoName, String videoType, long size, String url);
    void shareVoiceToChat(Context context, String voiceId, String voiceName, long size, String path, int duration);
    void shareTextToChat(Context context, String content);
    /**
     * Shares from a File object; the overload below shares by image id, name, size and path
     * instead.
     */
    void shareImageToChat(Context context, File imageFile, String content);
    void shareImageToChat(Context context, String imageId, String imageName, long size, String path);
    void shareFileToChat(Context context, String fileId, String fileName,long size, String path);

    IMessageContentViewFactory getMessageContentViewFactory();
    void setMessageVisible(DMessageModel message, boolean visible);
    boolean isCallSessionEnd(int type, String msgCmd, String content);

    void emailNotify(Context context, java.util.List<EmailInboxModel> inboxList);
    void actionLocationShareStateChange(int state, String userId);
    /**
     * This and the next three methods take an Activity plus the full target description, then one
     * payload: an image path, text, a disk item, or a file with its URL.
     */
    void sendImgMessage(Activity context, String targetId, String targetName, String targetAvatar, int targetType, String path);
    void sendTxtMessage(Activity context, String targetId, String targetName, String targetAvatar, int targetType, String content);
    void sendDiskMessage(Activity context, String targetId, String targetName, String targetAvatar, int targetType, String id, String name, String type, long fileSize);
    void sendFileMessage(Activity context, String targetId, String targetName, String targetAvatar, int targetType, String fileId, String name, String url, String type, long fileSize);
    /**
     * Unlike the send methods, the two call methods put targetType first and the BaseActivity
     * last.
     */
    void startVideoCall(int targetType, String targetId, String targetName, String targetAvatar, BaseActivity context);
    void startVoiceCall(int targetType, String targetId, String targetName, String targetAvatar, BaseActivity context);
    /**
     * Sends several paths at once, described by a string type and a javax.activation MimeType.
     */
    void sendMsg(final Activity activity, final String targetId, final String targetName,
                        final String targetAvatar, final int targetType, final String type,
                        final List<String> paths, final MimeType mimeType);
    /**
     * Single-path variant whose kind is an int messageType rather than a MimeType.
     */
    void sendMessage(Activity context, String targetId, String targetName,
                             final String targetAvatar, int targetType, String path, int messageType);

    void clearHistoryMessageWhenTooMuch();

    boolean saveMessage(DMessageModel message);
    boolean saveMessage(MessageModel message);
    /**
     * Read marking goes by raw message ids here, by a target plus message models below, and by
     * talk id further down.
     */
    void setMessageReadedWithMsgIds(String[] messageIds);
    void setMessageReadedWithMsgs(String targetId, List<DMessageModel> messages);
    /**
     * Success and failure each get a MessageReceiptModel callback; the overload below takes only
     * the message and hands the caller no result.
     */
    void saveAndSendMessage(DMessageModel sendmsgmodel, Method.Action1<MessageReceiptModel> onSuccess, Method.Action1<MessageReceiptModel> onFail);
    void saveAndSendMessage(DMessageModel messageToSend);
    void setTargetTalkWithIdMessageReaded(String talkId);
    void setTargetTalkWithIdMessageReadedWithTime(String talkId, long readTime);

    /**
     * @see：账号：是否可发起会话。
     *
     * @param account           账号
     * @param tipMessage        实例化对象，空的，非junk。错误提示文本放到 tipMessage.set("提示文本");
     *                          若无提示文本，tipMessage.get() == null
     * @return                  true：可以。false：不可以。
     */
    boolean isCanAccountChat(String account, OObject<String> tipMessage);
    /**
     * @see：用户：是否可发起会话。
     *
     * @param userModel         用户
     * @param tipMessage        实例化对象，空的，非junk。错误提示文本放到 tipMessage.set("提示文本");
     *                          若无提示文本，tipMessage.get() == null
     * @return                  true：可以。false：不可以。
     */
    boolean isCanUserChat(DUserModel userModel, OObject<String> tipMessage);
    /**
     * @see：部门：是否可发起会话。
     *
     * @param orgModel          部门
     * @param tipMessage        实例化对象，空的，非junk。错误提示文本放到 tipMessage.set("提示文本");
     *                          若无提示文本，tipMessage.get() == null
     * @return                  true：可以。false：不可以。
     */
    boolean isCanChat(DOrganizationModel orgModel, OObject<String> tipMessage);
    /**
     * @see：选择框 Model：是否可发起会话。
     *
     * @param selectorModel     选择框 Model
     * @param tipMessage        实例化对象，空的，非junk。错误提示文本放到 tipMessage.set("提示文本");
     *                          若无提示文本，tipMessage.get() == null
     * @return                  true：可以。false：不可以。
     */
    boolean isCanChat(SelectorModel selectorModel, OObject<String> tipMessage);
    /**
     * @see：选择框 Model：是否可发起会话。
     *      【只要有一个是false，就返回 false】
     *
     * @param selectorModelLit  选择框 Model List
     * @param tipMessage        实例化对象，空的，非junk。错误提示文本放到 tipMessage.set("提示文本");
     *                          若无提示文本，tipMessage.get() == null
     * @return                  true：可以。false：不可以。
     */
    boolean isCanChat(List<SelectorModel> selectorModelLit, OObject<String> tipMessage);
    /**
     * @see：群组：是否可发起会话。
     *
     * @param groupId           群组Id
     * @param tipMessage        实例化对象，空的，非junk。错误提示文本放到 tipMessage.set("提示文本");
     *                          若无提示文本，tipMessage.get() == null
     * @return                  true：可以。false：不可以。
     */
    boolean isCanGroupChat(String groupId, OObject<String> tipMessage);


    Intent makeCombineMessageListIntent(Context context, String title, List<UnityCollectionModel> models);

    Intent makeChatIntent(Context context, String targetId, String targetName, String targetAvatar, int targetType);

    /**
     * Takes the same parameters as makeChatIntent, so the two differ only in name at this level.
     */
    Intent makeChatIntentNewInstance(Context context, String targetId, String targetName, String targetAvatar, int targetType);

    boolean isChatPluginEnable();
    boolean isChatRtcEnable();

    void deleteChatConversation(String targetId);

    /**
     * Returns a boolean, unlike syncData above, which is void and throws Throwable.
     */
    boolean syncAppMessageData();
    void sendDeleteAfterReadMessageReadedInstructFromDb();
    void setMessageReaded();

    /**
     * A pause and resume pair with no arguments, so the caller only signals which phase it is in.
     */
    void calibrationUnreadCountOnPause();
    void calibrationUnreadCountOnResume();


    void notifyMessageReaded();

    /**
     * The remaining calls each act on one item: a file id, a message model, a message id, a user
     * id passed to cancelMsgNtfByCategoryId, or an app id with the ImageView to fill.
     */
    void sendFileReceiveReceipt(String fileId);
    void sendRecReceiptReadedInstruct(DMessageModel message);
    void deleteMsg(String msgId);
    void cancelMsgNtf(String msgId);
    void cancelMsgNtfByCategoryId(String userId);
    void setAppMsgIcon(ImageView icon, String appId);
}
