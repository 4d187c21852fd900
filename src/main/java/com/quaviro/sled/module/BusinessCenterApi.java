/*
 * Keeps the business-center conversation's AT_ME and WAIT_APPROVAL tags in step with the server.
 * getHasAtOrApproval hands an incoming message to a singleton handler. The handler saves the
 * business-center conversation the first time a message named after it arrives, then asks the
 * server for mention and approval counts. The response decides, through the static helpers,
 * whether AT_ME is added or removed and whether WAIT_APPROVAL is removed, and a local broadcast
 * then announces the update. The handler's state is static and shared by all calls: a busy flag
 * that drops calls while a request runs, and the last handled message, whose id suppresses
 * repeats.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.dao.ChatMsgHintBusinessCenterAccountManager;
import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.httpclient.AsyncHttpRequestClient;
import com.quaviro.sled.model.ChatMsgHintModel;
import com.quaviro.sled.model.DChatConversationTagModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UITools;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessCenterApi extends EmptyApi implements IBusinessCenterApi {
    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return "BusinessCenter";
    }

    @Override
    public void startBusinessCenter(Context context) {

    }

    /**
     * Returns null, so this module supplies no fragment.
     */
    @Override
    public BaseFragment getBusinessCenterFragment(){
        return null;
    }


    /**
     * Deprecated entry point that forwards to the shared handler singleton.
     */
    @Override
    @Deprecated
    public void getHasAtOrApproval(DMessageModel messageModel){
        getAtOrApprovalHandler.getInstance().getHasAtOrApprovalHandler(messageModel);
    }

    /**
     * Each helper does nothing until the business-center conversation has been saved; tags are
     * addressed by that conversation's talk id.
     */
    public static void removeAtMeTag() {
            ChatMsgHintModel messageModel = ChatMsgHintBusinessCenterAccountManager.getBusinessCenterModel();
            if (messageModel == null) {
                return;
            }
            ChatConversationManager.getInstance().removeTag(messageModel.getTalkWithId(), "AT_ME");
    }

    public static void addAtMeTag() {
        ChatMsgHintModel messageModel = ChatMsgHintBusinessCenterAccountManager.getBusinessCenterModel();
        if (messageModel == null) {
            return;
        }
        DChatConversationTagModel tagModel = new DChatConversationTagModel();
        tagModel.setKey("AT_ME");
        tagModel.setValue(DChatConversationTagModel.VALUE_AT_ME);
        tagModel.setReadType(1);
        ChatConversationManager.getInstance().addTag(messageModel.getTalkWithId(), tagModel);
    }

    public static void removeWaitApproval() {
        ChatMsgHintModel messageModel = ChatMsgHintBusinessCenterAccountManager.getBusinessCenterModel();
        if (messageModel == null) {
            return;
        }
        ChatConversationManager.getInstance().removeTag(messageModel.getTalkWithId(), "WAIT_APPROVAL");
    }

    /**
     * Singleton whose fields are static, so all callers share one in-flight flag and one
     * last-message record.
     */
    public static class getAtOrApprovalHandler{
        private static getAtOrApprovalHandler instance = new getAtOrApprovalHandler();
        private getAtOrApprovalHandler(){}
        private static boolean isGeting = false;
        private static DMessageModel mMessageModel = null;
        public static getAtOrApprovalHandler getInstance(){return instance;}

        public void getHasAtOrApprovalHandler(DMessageModel messageModel){
            // Drops the call while a request is running; the flag is set in onPreExecute and
            // cleared in onPostExecute.
            if(isGeting){
                return;
            }
            // A message with no talk name is ignored; a null message skips the name checks and
            // goes straight to the query.
            if (messageModel != null && TextUtils.isEmpty(messageModel.getTalkWithName())){
                return;
            }
            if (messageModel != null && !TextUtils.isEmpty(messageModel.getTalkWithName())) {
                // The name must equal the business_center string in either English or Chinese, so
                // either localized name of the conversation is accepted.
                boolean isEnglisg = messageModel.getTalkWithName().equals(UITools.getLocaleTextResource(R.string.business_center, Locale.ENGLISH));
                boolean isChina = messageModel.getTalkWithName().equals(UITools.getLocaleTextResource(R.string.business_center, Locale.CHINA));
                if (!isChina && !isEnglisg) {
                    return;
                } else {
                    ChatMsgHintModel msgHintModel = null;
                    msgHintModel = ChatMsgHintBusinessCenterAccountManager.getBusinessCenterModel();
                    // The first matching message saves the conversation id and name; later ones
                    // leave the saved model as it is.
                    if(msgHintModel == null){
                        ChatMsgHintModel chatMsgHintModel = new ChatMsgHintModel();
                        chatMsgHintModel.setTalkWithId(messageModel.getTalkWithId());
                        chatMsgHintModel.setTalkWithName(messageModel.getTalkWithName());
                        ChatMsgHintBusinessCenterAccountManager.saveBusinessCenterModel(chatMsgHintModel);
                    }
                }
            }

            // Skips a message whose id equals the last handled one.
            if (mMessageModel != null && (messageModel != null && mMessageModel.getMsgId() != null && mMessageModel.getMsgId().equals(messageModel.getMsgId()))){
                return;
            }
            String url = "/extendCommon/queryBySqlId?sqlId=extend.approval.getMentionMeAndNeedApprovalNum&ignoreEcode=1";

            AsyncHttpRequestClient.runNetAsyncTask(ATCompileUtil.SPECIAL_URL + url, null, new AsyncHttpRequestClient.OnBackgroundListener() {
                @Override
                public void onPreExecute(String url, JSONObject extraData) {
                    isGeting = true;
                }

                @Override
                public void onPostExecute(String url, JSONObject resultObject, JSONObject extraData) {
                    // Records the message and clears the busy flag before any checks, so an empty
                    // or failed response cannot block later calls.
                    mMessageModel = messageModel;
                    isGeting = false;
                    if (resultObject == null) {
                        return;
                    }
                    JSONObject dataObj = JsonUtil.getJSONObject(resultObject, "data");
                    if (dataObj == null) {
                        return;
                    }
                    JSONArray jsonArray = JsonUtil.getJSONArray(dataObj, "resultSet");
                    // Only the first resultSet row is read; e.g. mentionMeNum 2 with
                    // needApprovalNum 0 adds AT_ME and removes WAIT_APPROVAL. No broadcast is sent
                    // when resultSet is missing or empty.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject resultObj = JsonUtil.getJSONObject(jsonArray, 0);
                        int mentionMeNum = JsonUtil.getInteger(resultObj, "mentionMeNum");
                        int needApprovalNum = JsonUtil.getInteger(resultObj, "needApprovalNum");
                        if (mentionMeNum > 0) {
                            addAtMeTag();
                        } else {
                            removeAtMeTag();
                        }
                        // A positive approval count leaves the tag as it is; this code never adds
                        // WAIT_APPROVAL.
                        if(needApprovalNum <= 0) {
                            removeWaitApproval();
                        }
                        Intent intent = new Intent(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE);
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                        return;
                    }
                }

                @Override
                public void doInBackground(Object... params) {
                }
            });
        }
    }
}
