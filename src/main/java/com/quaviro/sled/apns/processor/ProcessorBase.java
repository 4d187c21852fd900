/*
 * Routes an incoming message model through optional listeners and an overridable hook, and holds
 * shared static helpers that apply control, cancel and group-revoke messages to locally stored
 * messages. process runs the before listener, then onProcess, then the finish listener, and stops
 * at the first step that returns true. The finish listener therefore only sees messages that
 * nobody claimed. The static helpers look up the target message by id, rewrite it into a withdrawn
 * notice, save it and broadcast ACTION_REFRESH_ONE_MSG with its id. They also mark the incoming
 * notice itself visible or hidden in the message center.
 */
package com.quaviro.sled.apns.processor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.GroupRevoke;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class ProcessorBase implements ProcessInterface {
    /**
     * Both listeners stay null until their setters are called, and process skips a null listener.
     */
    private ProcessInterface.BeforProcessListener beforListener = null;
    private ProcessInterface.FinishProcessListener finishListener = null;

    protected Context mContext;
    protected static final int CMD_OTHER_FILE_RECEIVED = 27; //通用文件接收到通知
    protected static final int CMD_MSG_REVOKE = 99;//消息撤回。

    public ProcessorBase(Context context){
        this.mContext = context;
    }
    public final void setBeforProcessListener(ProcessInterface.BeforProcessListener listener){
        this.beforListener = listener;
    }
    public final void setFinishProcessListener(ProcessInterface.FinishProcessListener listener){
        this.finishListener = listener;
    }
    /**
     * Returns true only when the before listener or onProcess claims the message. If the before
     * listener returns true, onProcess never runs. When neither claims it, the finish listener
     * runs, its result is ignored, and false is returned.
     */
    public final boolean process(DMessageModel bean){
        if(beforListener != null){
            boolean result = beforListener.process(bean);
            if(result){
                return result;
            }
        }

        boolean result = onProcess(bean);
        if(result){
            return result;
        }

        if(finishListener != null){
            finishListener.process(bean);
        }
        return result;
    }

    /**
     * The default hook claims nothing, so a subclass that does not override it always falls
     * through to the finish listener.
     */
    public boolean onProcess(DMessageModel bean){
        return false;
    }

    /**
     * Dispatches on message type. For the cancel type the content is itself the id of the
     * withdrawn message, while for the group revoke type the content is JSON carrying a msgId.
     * Both of these hide the incoming notice and return true. Any other type returns false and
     * changes nothing.
     */
    public static boolean processCommon(Context mContext, DMessageModel bean){
        if(bean.getMsgType() == BaseMessageModel.MSG_TYPE_CTRL){//控制消息
            LogPrint.debug(bean.getContent());
            return processCtr(mContext, bean);
        }
        else if(bean.getMsgType() == BaseMessageModel.MSG_TYPE_CANCEL) {//消息撤回
            cancelMessage(bean.getContent());
            ModuleApiManager.getMsgCenterApi().setMessageVisible(bean,false);  //会话被撤回，标记为不处理
            return true;
        }
        else if(bean.getMsgType() == BaseMessageModel.MSG_TYPE_REVOKE){  //群撤回消息
            revokeMessage(bean);
            ModuleApiManager.getMsgCenterApi().setMessageVisible(bean,false);
            return true;
        }
        return false;
    }

    /**
     * result starts true and only the default branch clears it, so an unknown cmd returns false
     * after visibility is still set. If parsing throws, the exception is printed, visibility is
     * not set and true is returned.
     */
    public static boolean processCtr(Context mContext, DMessageModel msg){
        boolean result = true;
        try {
            boolean messageIsVisible = false;
            //取得系统文本消息内容，解析出命令及参数
            JSONObject json = new JSONObject(msg.getContent());
            // A missing or non-numeric cmd makes getInt throw, which lands in the catch below.
            int cmd = json.getInt("cmd");

            LogPrint.debug("cmd->" + cmd);
            switch (cmd){
                case CMD_OTHER_FILE_RECEIVED:
                    String fileMsgId = json.getString("fileMsgId");
                    String fileName = json.getString("fileName");
                    DMessageModel fileMsg = DMessageModel.getById(fileMsgId);
                    //消息未读时在列表中顯示
                    if(fileMsg != null && !fileMsg.isPlayed()) {
                        messageIsVisible = true;
                        msg.setKeyword(BaseApplication.Instance.getString(R.string.file_received__, fileName));
                    }
                    break;
                case CMD_MSG_REVOKE://消息撤回
                    // params arrives as a JSON string nested inside the outer object, so it is
                    // parsed a second time.
                    JSONObject params = new JSONObject(json.getString("params"));

                    String msgIds = params.getString("msgIds");
                    // Ids are comma separated. For example, "a1,b2" cancels a1 and then b2, and
                    // any id with no local message is simply skipped inside cancelMessage.
                    String[] array = msgIds.split(",");
                    for(String msgId : array){
                        cancelMessage(msgId);
                    }
                    break;
                default:
                    result = false;
                    break;
            }
            // Runs for every cmd that parsed, so the control message stays hidden unless the file
            // branch above set the flag.
            ModuleApiManager.getMsgCenterApi().setMessageVisible(msg,messageIsVisible);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 处理撤回业务
     * @param msgId
     */
    protected static void cancelMessage(String msgId){
        // An id with no stored message does nothing at all, and no broadcast is sent.
        DMessageModel msgModel = DMessageModel.getById(msgId);
        if(msgModel != null){
            changeMessageToCancelState(msgModel);
            // The rewritten message is saved before the broadcast, so a receiver that reloads it
            // by id sees the withdrawn state.
            msgModel.save();

            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", msgModel.getMsgId());
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }
    }

    /**
     * 群撤回状态控制，撤回的动作此处并不处理，只是控制
     * @param msgModel
     */
    protected static void revokeMessage(DMessageModel msgModel){
        // Content that is not a JSON object, or lacks msgId, throws here; nothing in this method
        // catches it, so it reaches the caller of processCommon.
        JsonObject msgIdJson = new JsonParser().parse(msgModel.getContent()).getAsJsonObject();
        String msgId = msgIdJson.get("msgId").getAsString();
        DMessageModel revokeMsgModel = DMessageModel.getById(msgId); //被撤回的消息
        if (revokeMsgModel != null) {
            // The sender of the revoke notice, meaning the member who withdrew the message, is
            // passed along with the target message.
            GroupRevoke.changeMessageToRevokeState(msgModel.getFromId(), msgModel.getFromName(), revokeMsgModel);
            revokeMsgModel.save();

            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", revokeMsgModel.getMsgId());
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }

    }

    /**
     * 将消息转为撤回状态
     * @param msgModel
     */
    public static void changeMessageToCancelState(DMessageModel msgModel) {
        // The generic notice is the fallback. Own messages get you_withdraw_a_msg. Group or org
        // messages get the sender-named notice only when a name can be found. For example, a group
        // message whose fromName is empty but whose sender has a local user record uses that
        // record's name.
        String message = UITools.getLocaleTextResource(R.string.message_has_withdrawn);
        if (msgModel.getFromId().equals(SharedPrefManager.getInstance(CMBaseApplication.Instance).getLoginUserId()))
            message = UITools.getLocaleTextResource(R.string.you_withdraw_a_msg);
        else if (msgModel.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP || msgModel.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG) {
            String fromName = msgModel.getFromName();
            if (TextUtils.isEmpty(fromName)) {
                // Falls back to the local user table when the message itself carries no sender
                // name.
                DUserModel dUserModel = DUserModel.getUserById(msgModel.getFromId());
                if (dUserModel != null)
                    fromName = dUserModel.getName();
            }
            if (!TextUtils.isEmpty(fromName))
                message = StringUtil.format(UITools.getLocaleTextResource(R.string.msg_has_withdrawn_by_who), fromName);
        }
        // The model is rewritten before ACTION_CANCEL_MESSAGE is sent, so the "msg" extra already
        // holds the withdrawn form. Saving is left to the caller.
        changeMessageToControlMsg(msgModel, message);

        Intent intent = new Intent(CommonStatic.ACTION_CANCEL_MESSAGE);
        intent.putExtra("msg", msgModel);
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }

    public static void changeMessageToControlMsg(DMessageModel msgModel, String message) {
        // Snapshot taken before any setter runs, so the local extra info keeps the message's
        // original fields.
        JSONObject localExtra = msgModel.toJSON();
        msgModel.setMsgType(66);
        // The notice text becomes both the content and the keyword. Burn-after-reading, read
        // receipts and the reply link are cleared, and the message is marked read on screen, so
        // the notice triggers none of those behaviours.
        msgModel.setContent(message);
        msgModel.setKeyword(message);
        msgModel.setDeleteAfterRead(false);
        msgModel.setNeedReadReceipt(false);
        msgModel.setReplyMsgId(null);
        msgModel.setReadOnScreen(BaseMessageModel.IS_READ_ON_SCREEN_READED);
        msgModel.setLocalExtraInfo(localExtra);
    }
}
