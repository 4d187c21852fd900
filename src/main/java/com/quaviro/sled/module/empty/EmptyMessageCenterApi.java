/*
 * Implements IMessageCenterApi on top of EmptyApi. Apart from getModuleName, every method either
 * has an empty body or calls the inherited doNothing, then returns a constant. Saves and
 * chat-permission checks report false, while syncAppMessageData reports true. Intent and factory
 * getters return null, except the search and auto-download getters, which return a
 * NormalFragmentActivity intent for TestFragment. There are no fields, so calls may come in any
 * order and none changes what a later call returns.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EmailInboxModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.module.IMessageCenterApi;
import com.quaviro.sled.module.message.IMessageContentViewFactory;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.io.File;
import java.util.List;

import javax.activation.MimeType;

public class EmptyMessageCenterApi extends EmptyApi implements IMessageCenterApi {

    @Override
    public String getModuleName() {
        // The name comes from the message_text string resource through
        // UITools.getLocaleTextResource, unlike the other members, which return fixed values.
        return UITools.getLocaleTextResource(R.string.message_text);
    }

    @Override
    public boolean syncAppMessageData() {
        doNothing();
        // Reports true for every call, so a caller that branches on the sync result always takes
        // its success path. The only work before it is the doNothing call.
        return true;
    }

    @Override
    public void setAppMsgIcon(ImageView img, String appId) {
        // The ImageView and appId are never read, so the image keeps whatever it showed before
        // this call.
        doNothing();
    }

    @Override
    public void goToActivityChat(Context context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType) {
        // Neither chat entry point reads its arguments or starts anything itself. The Activity
        // overload's refreshUnreadEnable flag is ignored too.
        doNothing();
    }

    @Override
    public void goToActivityChat(Activity context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType, boolean refreshUnreadEnable) {
        doNothing();
    }

    @Override
    public void emailNotify(Context context, List<EmailInboxModel> list) {
        doNothing();
    }

    @Override
    public void sendTxtMessage(Activity context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType, String content) {
        // Each send method ignores its target and payload arguments and calls only doNothing. It
        // gives no result and no callback, so a caller has nothing to wait on.
        doNothing();
    }

    @Override
    public void sendMessage(Activity context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType, String content, int type) {
        doNothing();
    }

    @Override
    public void sendImgMessage(Activity context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType, String imgOrigUrl) {
        doNothing();
    }

    @Override
    public void sendDiskMessage(Activity context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType, String diskfileId,
                                String filename, String hrefUrl, long fileSize) {
        doNothing();
    }

    @Override
    public void sendFileMessage(Activity context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType, String filename,
                                String fileId, String filePath, String fileMime, long fileSize) {
        doNothing();
    }

    @Override
    public void sendMsg(Activity context, String talkWithCompany, String talkWithId, String talkWithName, int talkWithType, String contentText, List<String> showImgUris, MimeType mimeType) {
        doNothing();
    }

    @Override
    public void gotoMessageMain(Context context) {
        doNothing();
    }

    @Override
    public void gotoMessageMain(Context context, boolean isShowService) {
        doNothing();
    }

    @Override
    public boolean saveMessage(MessageModel message) {
        doNothing();
        // Returns false for any message, including null, because the argument is never read. The
        // DMessageModel overload below behaves the same way.
        return false;
    }

    @Override
    public boolean saveMessage(DMessageModel message) {
        doNothing();
        return false;
    }

    @Override
    public void setTargetTalkWithIdMessageReadedWithTime(String targetTalkWithId, long time) {
        // None of the read-marking methods touch their arguments. The ids, message lists and times
        // passed in have no effect.
        doNothing();
    }

    @Override
    public void setMessageReadedWithMsgs(String targetTalkWithId, List<DMessageModel> msgs) {
        doNothing();
    }

    @Override
    public void setMessageReadedWithMsgIds(String[] msgIds) {
        doNothing();
    }

    @Override
    public void setTargetTalkWithIdMessageReaded(String targetTalkWithId) {
        doNothing();
    }

    @Override
    public void setMessageReaded() {
        doNothing();
    }

    @Override
    public void notifyMessageReaded() {
        doNothing();
    }

    @Override
    public void setMessageVisible(DMessageModel m, boolean visible) {
        doNothing();
    }

    @Override
    public void sendDeleteAfterReadMessageReadedInstructFromDb() {
        doNothing();
    }

    @Override
    public Intent generaSearchMessageIntent(Context context, int algorithm, String targetId, String name) {
        doNothing();
        // Instead of null, this returns a ready intent for TestFragment inside
        // NormalFragmentActivity, so a caller can start it without a null check. The algorithm,
        // targetId and name arguments are ignored.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void saveAndSendMessage(DMessageModel message, Method.Action1<MessageReceiptModel> successed, Method.Action1<MessageReceiptModel> failed) {
        // The successed and failed actions are never invoked here. A caller that waits for either
        // receipt callback will not be notified.
        doNothing();
    }

    @Override
    public void saveAndSendMessage(DMessageModel message) {
        doNothing();
    }

    @Override
    public void syncData() throws Throwable {
        // The throws Throwable clause matches the interface; this body itself only calls
        // doNothing.
        doNothing();
    }

    @Override
    public Intent generaChatResourcesIntent(Context context, int targetType, String targetId) {
        doNothing();
        // Returns null for any target, unlike the search intent above. Callers must check the
        // result before starting an activity with it.
        return null;
    }

    @Override
    public void deleteChatConversation(String talkWithId) {
        doNothing();
    }

    @Override
    public void deleteMsg(String talkWithTargetId) {
        doNothing();
    }

    @Override
    public boolean isCanUserChat(DUserModel selUser, OObject<String> errMsg) {
        doNothing();
        // All six permission checks return false without writing errMsg. A caller that shows
        // errMsg after a false result sees whatever the OObject already held.
        return false;
    }

    @Override
    public boolean isCanGroupChat(String groupId, OObject<String> errMsg) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanAccountChat(String targetId, OObject<String> errMsg) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanChat(DOrganizationModel organizationModel, OObject<String> errMsg) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanChat(List<SelectorModel> targets, OObject<String> errMsg) {
        doNothing();
        return false;
    }

    @Override
    public boolean isCanChat(SelectorModel target, OObject<String> errMsg) {
        doNothing();
        return false;
    }

    @Override
    public void shareRawToChat(Context activity, final int msgType, final String raw) {
        // The share methods discard their content, file ids, paths and sizes. No chat message is
        // built from them.
        doNothing();
    }

    @Override
    public void shareTextToChat(Context activity, final String text) {
        doNothing();
    }

    @Override
    public void shareLinkToChat(final Context activity, final String desc, final String title, final String url) {
        doNothing();
    }

    @Override
    public void shareFileToChat(final Context activity, final String fileId, final String fileName, final long fileSize, final String localPath) {
        doNothing();
    }

    @Override
    public void shareImageToChat(final Context activity, final String fileId, final String fileName, final long fileSize, final String localPath) {
        doNothing();
    }

    @Override
    public void shareImageToChat(final Context activity, final File imgFile, String fileName) {
        doNothing();
    }

    @Override
    public void shareVoiceToChat(Context activity, String voiceId, String voiceName, long voiceSize, String voiceLocalPath, int voiceLongs) {
        doNothing();
    }

    @Override
    public void shareVideoToChat(Context activity, final String videoImgPath, final String videoId, final String videoName, final long videoSize, final String videoLocalPath) {
        doNothing();
    }

    @Override
    public void shareDiskToChat(Context activity, final String diskId, final String href, final String name, final String accessPwd, final String updateTime, final Long expireTime) {
        doNothing();
    }

    @Override
    public Intent makeChatIntent(Context context,
                                 String targetCompany,
                                 String targetId,
                                 String targetName,
                                 int targetType) {
        doNothing();
        // Both chat-intent builders return null whatever targetCompany, targetId, targetName or
        // targetType is. Code that passes the result on must handle the missing intent.
        return null;
    }

    @Override
    public Intent makeChatIntentNewInstance(Context context,
                                            String targetCompany,
                                            String targetId,
                                            String targetName,
                                            int targetType) {
        doNothing();
        return null;
    }

    /**
     * This body is empty and makes no doNothing call, unlike most members of this class; the
     * targetType and targetId are dropped.
     */
    @Override
    public void actionLocationShareStateChange(int targetType, String targetId) {

    }

    @Override
    public void clearHistoryMessageWhenTooMuch() {
        doNothing();
    }

    @Override
    public void cancelMsgNtf(String chatId) {
        doNothing();
    }

    @Override
    public void cancelMsgNtfByCategoryId(String categoryId) {
        doNothing();
    }

    @Override
    public void setChatActionTip(String chatId, String tip) {
        doNothing();
    }

    @Override
    public void sendFileReceiveReceipt(String subInstanceId) {
// Only doNothing runs, so subInstanceId is never read.
doNothing();
    }

    @Override
    public void sendRecReceiptReadedInstruct(DMessageModel msg) {
       doNothing();
    }
    @Override
    public void playNotifySoundAndVibrate() {
        doNothing();
    }

    @Override
    public boolean isChatRtcEnable() {

        // Reports false on every call, with no doNothing call before it.
        return false;
    }

    @Override
    public Intent makeCombineMessageListIntent(Context context, String title, List<UnityCollectionModel> collectionModels) {
        doNothing();
        return null;
    }

    @Override
    public IMessageContentViewFactory getMessageContentViewFactory() {
        doNothing();
        // No content-view factory exists here, so code that builds message views from it must cope
        // with null.
        return null;
    }

    /**
     * The voice and video call starters have empty bodies. The BaseActivity and target details are
     * never used.
     */
    @Override
    public void startVoiceCall(int targetType, String targetId, String targetName, String targetAvatar, BaseActivity context) {

    }

    @Override
    public void startVideoCall(int targetType, String targetId, String targetName, String targetAvatar, BaseActivity context) {

    }

    @Override
    public boolean isChatPluginEnable() {
        return false;
    }

    @Override
    public boolean isCallSessionEnd(int msgType, String fromId, String callId) {
        // Returns false for any msgType, fromId and callId.
        return false;
    }

    @Override
    public Intent getAutoDownloadFileFragment(Context context) {
        // Returns the same TestFragment intent as generaSearchMessageIntent, but skips the
        // doNothing call that method makes first.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void calibrationUnreadCountOnResume() {
        // The resume and pause calibration hooks each only call doNothing. Pairing or ordering
        // them has no effect.
        doNothing();
    }

    @Override
    public void calibrationUnreadCountOnPause() {
        doNothing();
    }

}
