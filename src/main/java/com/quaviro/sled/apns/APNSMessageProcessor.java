/*
 * Routes each incoming DMessageModel to a processor chosen by its talk-with type, then hands the
 * message id to MessageService.onStartCommandStatic. All processors share two listeners held here.
 * The before-listener builds the list keyword, updates read state, saves the message and runs a
 * chain of type-specific follow-ups. The finish-listener refreshes the conversation, tracks
 * whether an offline batch is still arriving and queues the message for notification. Queued
 * messages are flushed in batches on a dedicated push thread, which settles read times, ring
 * level, vibration and system notifications; notification cancellations are posted to that same
 * thread.
 */
package com.quaviro.sled.apns;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.quaviro.sdk.message.R;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.LocationShare.LocationShareHelper;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.apns.processor.AccountProcessor;
import com.quaviro.sled.apns.processor.GroupProcessor;
import com.quaviro.sled.apns.processor.OrgProcessor;
import com.quaviro.sled.apns.processor.PrivateProcessor;
import com.quaviro.sled.apns.processor.ProcessInterface;
import com.quaviro.sled.apns.processor.ProcessorBase;
import com.quaviro.sled.apns.processor.SystemProcessor;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.BlogMessageModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DChatConversationTagModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DReadReceiptMessage;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.model.message.FileOnlineMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.model.message.UnkonwMessageContent;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.p2p.FileServer;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.AutoAnswerManager;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.MessageNotificationManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-instance processor and notification state, while the two worker threads are static and
 * shared by every instance, including one made after destory.
 */
public class APNSMessageProcessor {

    private static final String										TAG						= "APNSMessageProcessor";
    /**
     * Cache key under which processAtMsg stores "1" when an unread message from someone else names
     * the current user in its mention ids.
     */
    public  static final String 									MSG_AT_FOR_NOTIFY_KEY	= "MSG_AT_FOR_NOTIFY_KEY";

    /**
     * Singleton reference; getInstance creates it on first use and destory clears it.
     */
    private static APNSMessageProcessor 							instance				= null;

    protected static HandlerThread messageProcessThread = new HandlerThread("MessageProcessor");
    protected static Looper messageProcessLooper;
    protected static Handler messageProcessHandler;
    protected static HandlerThread pushProcessThread;
    protected static Looper pushProcessLooper;
    static {
        // The static block runs when the class loads, before any instance exists, so notifyHandler
        // always receives a live looper. HandlerThread.getLooper waits until the started thread
        // has prepared its looper.
        messageProcessThread.start();
        messageProcessLooper = messageProcessThread.getLooper();
        messageProcessHandler = new Handler(messageProcessLooper);
        // The push thread's looper backs notifyHandler, so buffered notification flushes and
        // delayed notification cancellations run one at a time on this thread.
        pushProcessThread = new HandlerThread("PushProcessor");
        pushProcessThread.start();
        pushProcessLooper = pushProcessThread.getLooper();
    }

    /**
     * True while the most recent finished message was an offline one; only finishProcessListener
     * sets and clears it.
     */
    protected boolean isReceivingOfflineMsg = false;
    /**
     * Records a PC-online change reported during an offline batch, so its broadcast can wait until
     * the batch ends.
     */
    protected boolean isPcOnlineChangedFlag = false;
    /**
     * Runs inside each processor before a message is stored: stamps success status and local
     * creation time, builds the conversation keyword, applies read and receipt bookkeeping, saves
     * the message and, only when saving succeeds, runs the follow-up handlers in a fixed order.
     */
    private ProcessInterface.BeforProcessListener beforProcessListener = new ProcessInterface.BeforProcessListener() {
        @Override
        public boolean process(DMessageModel bean) {
            bean.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SUCCESS);
            // Creation time is the local receive time; the sender's time stays in sendTime, which
            // later ordering and read-time logic uses.
            bean.setCreatedTime(System.currentTimeMillis());
            int msgType = bean.getMsgType();
            if (msgType != 4 && msgType != 5 && msgType != 6) {
                bean.getMsgType();
            }
            String keyword;
            // Unknown content has no keyword of its own, so one is generated from the stored form
            // and the current user id.
            MessageContent messageContent = bean.getMessageContent();
            if(messageContent instanceof UnkonwMessageContent) {
                keyword = BaseMessageModel.generateKeyword(bean.toAAModel(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            }
            else {
                keyword = messageContent.getMsgKeyword();
                // Group and org previews name the speaker, while bulletins and empty keywords are
                // left alone. Example: fromName "Sender" with keyword "hi" becomes "Sender: hi",
                // and the user's own message gets the localized me_ prefix instead.
                if(!TextUtils.isEmpty(keyword)
                        && bean.getMsgType() != BaseMessageModel.MSG_TYPE_BULLETIN
                        && (bean.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP || bean.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG)) {
                    if (bean.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {

                        keyword = UITools.getLocaleTextResource(R.string.me_)+keyword;
                    }
                    else {
                        keyword = bean.getFromName()+": "+keyword;
                    }
                }
            }
            bean.setKeyword(keyword);

            processReadedMsg(bean); // 在保存前更新消息已读状态

            // Besides messages that ask for receipts, the build flag can demand a receipt record
            // for every message the user sends into a group.
            if ((bean.isNeedReadReceipt() || ATCompileUtil.ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG)
                    && bean.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
                    && bean.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) { // 群聊中自己发出的需回执消息，生成回执记录
                MessageHelper.createRecReceiptMessageModel(bean);
            }

            // A message the user sent to themself is stored as already read, so it never counts as
            // unread.
            if(bean.getFromId().equals(bean.getToId()) &&  bean.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
                bean.setRead(true);

            // Bulletin updates are hidden here, before the save, so the stored row already carries
            // the hidden flag.
            handleBeforSaveMsg(bean);

            boolean isSaveMsg =ModuleApiManager.getMsgCenterApi().saveMessage(bean);
            // Each follow-up handler except processAtMsg returns at once unless the message has
            // its type; processAtMsg inspects the mention ids of any unread message from someone
            // else.
            if (isSaveMsg) {
                processRptMsg(bean);
                processBulletinMsg(bean);
                processAutoAnswerMsg(bean);
                processAtMsg(bean);
                processLocationShared(bean);
                processVideoCall(bean);
                processVoiceCall(bean);
                processDoneMsg(bean);
                processSchedule(bean);
                processFileOnline(bean);
                return false;
            }
            return true;
        }
    };

    /**
     * Called by each processor after a message is handled: refreshes the conversation's last
     * message, tracks the offline batch, queues visible non-cancel messages for the notification
     * flush and broadcasts the unread change.
     */
    private ProcessInterface.FinishProcessListener finishProcessListener	= new ProcessInterface.FinishProcessListener() {

        @Override
        public void process(DMessageModel msg) {
            ChatConversationManager.getInstance().refreshLastMessage(msg.getTalkWithId());
            // An online message that follows offline ones marks the batch as finished. Example:
            // offline A, offline B, online C leaves the flag true after A and B; C clears it and
            // triggers handleWhenOffLineComplete once.
            if (msg.isOffLineMsg()) {
                isReceivingOfflineMsg = true;
            } else if (isReceivingOfflineMsg) {
                isReceivingOfflineMsg = false;
                handleWhenOffLineComplete();
            }
            // Cancel messages and hidden messages are never queued, so they neither notify nor
            // appear in the batched msg_list broadcast.
            if (msg.getMsgType() != BaseMessageModel.MSG_TYPE_CANCEL && msg.isVisible()) {
                addOneMsgToNotifyList(msg);
            }
            // Sent for every finished message, hidden ones included, unlike the batched broadcast
            // from the notification flush.
            Intent msgIntent = new Intent("com.quaviro.action.BT_BROADCAST");
            msgIntent.putExtra("key", "link_unreadMessageChanged");
            msgIntent.putExtra("talkWithType", msg.getTalkWithType());
            msgIntent.putExtra("talkWithId", msg.getTalkWithId());
            msgIntent.putExtra("msgId", msg.getMsgId());
            CMBaseApplication.Instance.sendLocalBroadcast(msgIntent);
        }
    };

    /**
     * Posts to the push thread. addOneMsgToNotifyList reuses the single notifyProcessRunnable
     * instance, so removeCallbacks can drop a pending flush before rescheduling it.
     */
    Handler notifyHandler = new Handler(pushProcessLooper);
    Runnable notifyProcessRunnable = new Runnable() {
        @Override
        public void run() {
            processNotifyMsgBuffer();
        }
    };

    /**
     * Processors are created lazily, one per talk-with type, and kept for the life of this
     * instance.
     */
    private ProcessInterface systemProcessor 				= null;
    private ProcessInterface privateProcessor 				= null;
    private ProcessInterface groupProcessor 				= null;
    private ProcessInterface orgProcessor 					= null;
    private ProcessInterface accountProcessor 				= null;
    /**
     * Context given at creation and passed to each processor; later getInstance calls with another
     * context do not replace it.
     */
    private Context mContext 								= null;
    private MessageNotificationManager 						messageNotificationManager = null;

    /**
     * Messages waiting for the next notification flush; adding and draining both synchronize on
     * the list itself.
     */
    private List<DMessageModel> notifyMsgList;
    private APNSMessageProcessor(Context mContext) {
        this.mContext = mContext;
        messageNotificationManager = new MessageNotificationManager();
        // Initial capacity only; the list grows until a flush drains it.
        notifyMsgList = new ArrayList<>(50);
    }

    /**
     * Uses the application instance as the context on first creation.
     */
    public static APNSMessageProcessor getInstance() {
        return getInstance(BaseApplication.Instance);
    }

    /**
     * The first call fixes the context; later calls return the existing instance and ignore ctx.
     */
    public static APNSMessageProcessor getInstance(Context ctx) {
        if(instance == null) {
            instance = new APNSMessageProcessor(ctx);
        }
        return instance;
    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh one with new processors and an
     * empty buffer; runnables the old instance already posted to the push thread still run.
     */
    public static void destory() {
        instance = null;
    }

    /**
     * Dispatches on talk-with type: 2 goes to group, 1 to private and 0 to system, per the case
     * notes; 5 goes to the account processor followed by a business-center check; 4 goes to the
     * org processor. Any other type runs no processor.
     */
    public boolean process(DMessageModel bean) {
        int chatType = bean.getTalkWithType();
        switch (chatType) {
            case 2://群聊
                processGroup(bean);
                break;
            case 1://单聊
                processPrivate(bean);
                break;
            case 0://系统
                processSystem(bean);
                break;
            case 5:
                processAccount(bean);
                ModuleApiManager.getBusinessCenterApi().getHasAtOrApproval(bean);
                break;
            case 4:
                processOrg(bean);
                break;
        }

        // Reached for every message, whichever branch ran or none, so MessageService receives the
        // message id each time; the intent is limited to this application's own package.
        Intent intent = new Intent(CommonStatic.ACTION_APNS_SEND_RPNTF_SERVICE);
        intent.setPackage(BaseApplication.Instance.getPackageName());
        intent.putExtra("msgId",bean.getMsgId());
        MessageService.onStartCommandStatic(intent);
        // Always returns false, whatever the processor reported.
        return false;
    }

    /**
     * Each cancel is posted to the push thread with a one-second delay, so it is serialized with
     * notification flushes there and never runs on the caller's thread.
     */
    public void cancelNotification() {
        notifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageNotificationManager.cancelNotification();
            }
        }, 1000);
    }

    /**
     * Cancels the notification for one conversation after the same one-second delay.
     */
    public void cancelNotification(final String chatId) {
        notifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageNotificationManager.cancelNotification(chatId);
            }
        }, 1000);
    }

    /**
     * Passes the category id to the same per-id cancel used for chat ids.
     */
    public void cancelNotificationByCategoryId(final String categoryId) {
        notifyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageNotificationManager.cancelNotification(categoryId);
            }
        }, 1000);
    }

    /**
     * Reports a send outcome locally: receivers get the message id, its send status as result, its
     * send time and the source tag send_success.
     */
    public void processSendResult(Context mContext,DMessageModel bean) {
        Intent intent = new Intent(CommonStatic.ACTION_SEND_MSG_RESPONSE);
        intent.putExtra("msgId", bean.getMsgId());
        intent.putExtra("result", bean.getSendStatus());
        intent.putExtra("sendTime", bean.getSendTime());
        intent.putExtra("from", "send_success");
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }

    //已读回执消息
    public void processRptMsg(final DMessageModel bean) {
        // Content is a comma-separated list of message ids. Example: "m1,m2" looks up both, marks
        // each stored one as receipt-sent and saves it, and ids with no local message are skipped.
        if (bean.getMsgType() == BaseMessageModel.MSG_TYPE_RPT) {
            String[] msgIds = bean.getContent().split(",");
            for (String id : msgIds) {
                DMessageModel readedMsg = DMessageModel.getById(id);
                if (readedMsg != null) {
                    readedMsg.setReceiptStatus(BaseMessageModel.RECEIPT_STATUS_SENDED);
                    readedMsg.save();
                }
            }
            // The receipt carrier itself is deleted afterwards; from the before-listener this
            // removes the row it has just saved.
            bean.delete();
        }
    }

    /**
     * Creates or updates the pinned entry for a bulletin message and, for a bulletin not yet
     * stored by message id, raises the bulletin count of its group or org. Bad JSON or a missing
     * bulletinId or title makes getString throw; the catch logs it and no broadcast is sent.
     */
    public void processBulletinMsg(DMessageModel bean) {
        if (bean.getMsgType() != BaseMessageModel.MSG_TYPE_BULLETIN) {
            return;
        }
        String msgContent = bean.getContent();
        JSONObject json = null;
        try {
            json = new JSONObject(msgContent);
            String bulletinId = json.getString("bulletinId");
            // Lookup order is by this message id, then by bulletin id. A hit by message id skips
            // the count increase, a hit by bulletin id keeps its read flag, and no hit starts a
            // new unread entry.
            TopMessageModel top = TopMessageModel.getByMsgId(bean.getMsgId());
            boolean isRead = false;
            if(top == null) {
                top = TopMessageModel.getByRefId(bulletinId);
                if(top == null) {
                    top = new TopMessageModel();
                    top.setMsgId(bean.getMsgId());
                }
                else {
                    isRead = top.isReaded();
                }

                // The count grows for every bulletin message not yet stored by message id, updates
                // to an existing bulletin id included.
                if(bean.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
                    DGroupModel group = DGroupModel.getById(bean.getTalkWithId());
                    if(group != null) {
                        group.setBulletinCount(group.getBulletinCount()+1);
                        group.save();
                    }
                }
                else if(bean.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG) {
                    DOrganizationModel org = DOrganizationModel.getById(bean.getTalkWithId());
                    if(org != null) {
                        org.setBulletinCount(org.getBulletinCount()+1);
                        org.save();
                    }
                }
            }
            // Removes every stored row for this bulletin id, one just loaded by refId included,
            // before top is written again with fresh fields below.
            new Delete().from(TopMessageModel.class).where("refId=?", bulletinId).execute();
            String actionParams = json.optString("actionParams");
            boolean showBrief = bean.isVisible();
            boolean isImportant = JsonUtil.getBoolean(json, "isImportant");
            // resetImportant runs only when this bulletin is important, and before this entry is
            // flagged.
            if(isImportant)
                TopMessageModel.resetImportant();
            top.setReaded(isRead);
            top.setActionParams(actionParams);
            top.setCreatedDate(new Date());
            top.setTalkWithId(bean.getTalkWithId());
            top.setRefId(bulletinId);
            top.setTitle(json.getString("title"));
            top.setImportant(isImportant);
            top.setUpdate(JsonUtil.getBoolean(json, "isUpdate"));
            top.save();

            // The new-bulletin tag is added only for first publications that are visible;
            // handleBeforSaveMsg has already hidden updates, so an update fails both tests.
            if(!top.isUpdate() && showBrief) {
                DChatConversationTagModel tagModel = new DChatConversationTagModel();
                tagModel.setKey("NEW_BULLETIN");
                tagModel.setValue(DChatConversationTagModel.VALUE_NEW_BULLETIN);
                tagModel.setRefMsgId(bean.getMsgId());
                tagModel.setSendTime(bean.getSendTime().getTime());
                ChatConversationManager.getInstance().addTag(bean.getTalkWithId(), tagModel);
            }


            // Receivers get the saved TopMessageModel itself as the model extra.
            Intent intent = new Intent(CommonStatic.ACTION_BULLETIN_ADD);
            intent.putExtra("model", top);
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects action_param values from a complex message whose JSON type is 6 and hands them to
     * AutoAnswerManager for the conversation. An entry without action_param makes getString throw,
     * so the whole list is dropped rather than partly registered.
     */
    public void processAutoAnswerMsg(DMessageModel bean) {
        if (bean.getMsgType() != BaseMessageModel.MSG_TYPE_COMPLEX) {
            return;
        }
        try {
            String msgContent = bean.getContent();
            JSONObject json = new JSONObject(msgContent);
            // getInt throws when type is absent, which ends handling through the catch.
            if (json.getInt("type") == 6) {
                JSONArray contents = json.getJSONArray("contents");
                List<String> actionParamList = new ArrayList<>();
                for (int i = 0, len = contents.length(); i < len; i++) {
                    JSONObject content = contents.getJSONObject(i);
                    String actionParam = content.getString("action_param");
                    actionParamList.add(actionParam);
                }
                AutoAnswerManager.getInstance().add(bean.getTalkWithId(), actionParamList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags unread messages from other users that mention the current user or everyone, and sets
     * the at flag on the message object; this method does not save that flag.
     */
    public void processAtMsg(DMessageModel bean) {
        if (bean.isRead()) {
            return;
        }
        try {
            DUserModel currentUser = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            if (currentUser.getUserId().equals(bean.getFromId())) {
                return;
            }
            currentUser.getName();
            String userId = currentUser.getUserId();
            // A direct mention wins: when the ids contain both the user and ALL, only AT_ME is
            // added, and only that path sets the notify cache flag.
            if (!TextUtils.isEmpty(bean.getAtUserIds()) && bean.getAtUserIds().contains(userId)) {
                DChatConversationTagModel tagModel = new DChatConversationTagModel();
                tagModel.setKey("AT_ME");
                tagModel.setValue(DChatConversationTagModel.VALUE_AT_ME);
                tagModel.setRefMsgId(bean.getMsgId());
                tagModel.setSendTime(bean.getSendTime().getTime());
                ChatConversationManager.getInstance().addTag(bean.getTalkWithId(), tagModel);
                CMBaseApplication.aCache.put(APNSMessageProcessor.MSG_AT_FOR_NOTIFY_KEY, "1");
                bean.setAt(true);
            } else if (!TextUtils.isEmpty(bean.getAtUserIds()) && bean.getAtUserIds().contains("ALL")) {
                DChatConversationTagModel tagModel = new DChatConversationTagModel();
                tagModel.setKey("AT_ALL");
                tagModel.setValue(DChatConversationTagModel.VALUE_AT_ALL);
                tagModel.setRefMsgId(bean.getMsgId());
                tagModel.setSendTime(bean.getSendTime().getTime());
                ChatConversationManager.getInstance().addTag(bean.getTalkWithId(), tagModel);
                bean.setAt(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a read-state message. Explicit ids take priority; otherwise lastSendTime marks
     * everything up to that time, either for blog messages when cmd is 98 or for the conversation
     * named by toId.
     */
    public void processReadedMsg(DMessageModel bean) {
        if (bean.getMsgType() != BaseMessageModel.MSG_TYPE_READED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bean.getContent());

            String[] readedMsgIds = null;
            String readMsgIdsString = JsonUtil.getString(json, "readMsgIds");
            // A blank or missing readMsgIds leaves the array null, which ArrayUtils.isEmpty treats
            // as empty, so the time-based path runs.
            if (!StringUtil.isNullOrWhiteSpace(readMsgIdsString)) {
                readedMsgIds = readMsgIdsString.split(",");
            }
            // cmd defaults to -1 when absent, which matches none of the special cases.
            int cmd = JsonUtil.getInteger(json, "cmd", -1);
            if (!ArrayUtils.isEmpty(readedMsgIds)) {
                processReadedWithMsgIds(bean, cmd, readedMsgIds);
            } else {
                long lastSendTime =JsonUtil.getLong(json, "lastSendTime");
                // Example: lastSendTime 2000 against a stored query time of 1500 marks all blog
                // messages read up to 2000 and broadcasts; 1000 would change nothing, so an older
                // read notice cannot move the mark backwards.
                if (cmd == 98) {
                    String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
                    long localTime = BlogMessageModel.getLastQueryTime(userId);
                    if (lastSendTime > localTime) {
                        BlogMessageModel.setReadAll(userId, lastSendTime);
                        Intent intent = new Intent(CommonStatic.ACTION_READED_BLOG_MSG);
                        CMBaseApplication.Instance.sendLocalBroadcast(intent);
                    }
                } else {
                    int toType = JsonUtil.getInteger(json, "toType");
                    String toId = JsonUtil.getString(json, "toId");
                    processReadedWithLastSendTime(bean, cmd, toType, toId, lastSendTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every listed id is marked read first, whatever cmd is.
     */
    protected void processReadedWithMsgIds(DMessageModel bean, int cmd, String[] readedMsgIds) {
        ModuleApiManager.getMsgCenterApi().setMessageReadedWithMsgIds(readedMsgIds);
        // cmd 1 deletes only the first listed id and tells the UI; the other ids stay marked read.
        if (cmd == 1) {
            String readMsgId = readedMsgIds[0];
            MessageHelper.deleteMsg(readMsgId);
            Intent intent = new Intent(CommonStatic.ACTION_DELETE_AFTER_READ_MESSAGE_READED);
            intent.putExtra("msgId", readMsgId);
            BaseApplication.Instance.sendLocalBroadcast(intent);
        }
        else if (cmd == 2 || ATCompileUtil.ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG) { // 处理别人发来的已读回执
            // Self-addressed messages get no receipts. Otherwise ids without a local message are
            // dropped, and the rest go to processReadOnScreen with specifyId set.
            if (bean.getFromId().equals(bean.getToId())) {
                // 自己发给自己的消息，忽略已读回执
            } else {
                List<DMessageModel> forReadedMsgs = new ArrayList<>();
                for (String readMsgId : readedMsgIds) {
                    DMessageModel forReadedMsg = DMessageModel.getById(readMsgId);
                    if (forReadedMsg == null) {
                        continue;
                    }
                    forReadedMsgs.add(forReadedMsg);
                }
                processReadOnScreen(bean, forReadedMsgs, true);
            }
        }
    }

    /**
     * Marks messages of conversation toId as read up to lastSendTime through the message-center
     * API.
     */
    protected void processReadedWithLastSendTime(DMessageModel bean, int cmd, int toType, String toId, long lastSendTime) {
        ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReadedWithTime(toId, lastSendTime);

    }

    /**
     * Applies a read receipt from bean's sender to each listed message, and returns at once on an
     * empty list. Messages already at screen-read state 1 or 2 are skipped; every other one is
     * updated and refreshed in the UI, and each conversation touched has its notification
     * cancelled once, one second later.
     */
    protected void processReadOnScreen(DMessageModel bean, List<DMessageModel> forReadedMsgs, boolean specifyId) {
        if (forReadedMsgs.isEmpty()) {
            return;
        }
        List<String> readedTalkWithIdList = new ArrayList<>(); // 阅读过的会话集合，稍后会做通知消息的清理
        for (DMessageModel forReadedMsg : forReadedMsgs) {
            // 已经阅读过的消息不再处理
            if (forReadedMsg.getIsReadOnScreen() == 1 || forReadedMsg.getIsReadOnScreen() == 2) {
                continue;
            }
            // Each conversation is kept once, so ten messages from one chat yield a single cancel.
            if (!readedTalkWithIdList.contains(forReadedMsg.getTalkWithId())) {
                readedTalkWithIdList.add(forReadedMsg.getTalkWithId());
            }

            String readMsgId = forReadedMsg.getMsgId();
            // 已读状态只针对指定id消息，会话消息保持默认成功状态即可
            if (specifyId && forReadedMsg.getSendStatus() != BaseMessageModel.MSG_SEND_STATUS_SUCCESS) {
                // Only when ids were named explicitly is a non-success send status forced to
                // success.
                forReadedMsg.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SUCCESS);
            }
            // The user's own messages in groups and orgs record who read them; the user's own
            // private messages and all received messages switch to read-on-screen instead.
            if (forReadedMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                // 我发出去的消息
                if (forReadedMsg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP || forReadedMsg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG) {
                    // 群聊消息走已读回执
                    DReadReceiptMessage recReceiptMessageModel = DReadReceiptMessage.getSingle(readMsgId, bean.getFromId());
                    // One receipt row exists per message and reader: an existing row is reused, so
                    // a repeated receipt only refreshes its read time.
                    if (recReceiptMessageModel == null) {
                        recReceiptMessageModel = new DReadReceiptMessage();
                        recReceiptMessageModel.setMsgId(readMsgId);
                        recReceiptMessageModel.setUserId(bean.getFromId());
                        recReceiptMessageModel.setUserName(bean.getFromName());
                        recReceiptMessageModel.setCreateTime(bean.getSendTime());
                    }
                    recReceiptMessageModel.setReaded(true);
                    recReceiptMessageModel.setReadTime(bean.getSendTime());
                    recReceiptMessageModel.save();
                }
                else {
                    // A private file message of the user's that was still unread gets a separate
                    // history entry saying the file was received, timed at the receipt's send
                    // time.
                    if (forReadedMsg.getIsReadOnScreen() == BaseMessageModel.IS_READ_ON_SCREEN_UNREAD && forReadedMsg.getMsgType() == BaseMessageModel.MSG_TYPE_FILE) {
                        // 生成已接收文件消息
                        FileMessageContent fileMessageContent = (FileMessageContent) forReadedMsg.getMessageContent();
                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(forReadedMsg.getTalkWithCompany(), forReadedMsg.getTalkWithId(), forReadedMsg.getTalkWithName(),
                                forReadedMsg.getTalkWithType(),
                                0, "").toDModel();
                        msgEntity.initHistory();
                        msgEntity.setKeyword(UITools.getString(com.quaviro.sled.messagecenter.R.string.file_received__, fileMessageContent.getFileName()));
                        msgEntity.setSendTime(bean.getSendTime());
                        // 保存消息
                        ModuleApiManager.getMsgCenterApi().saveMessage(msgEntity);
                        // 通知更新消息列表
                        Intent intent = new Intent(CommonStatic.ACTION_SEND_MSG);
                        intent.putExtra("msg", msgEntity);
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                    }
                    forReadedMsg.changeToReadOnScreen();
                    forReadedMsg.save();
                }
            }
            else {
                // 我接收到的消息
                forReadedMsg.changeToReadOnScreen();
                // Received messages are also marked played.
                forReadedMsg.setPlayed(true);
                forReadedMsg.save();
            }

            // 通知页面刷新单个消息
            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", readMsgId);
            BaseApplication.Instance.sendLocalBroadcast(intent);
        }
        // 显示在屏幕的消息取消通知
        for (String talkWithId : readedTalkWithIdList) {
            cancelNotification(talkWithId);
        }
    }

    /**
     * Dispatches location-sharing commands from the message JSON. Commands 1 and 5 only update
     * LocationShareHelper, 2 and 4 update it and broadcast, and 3 only broadcasts; any other cmd
     * does nothing.
     */
    private void processLocationShared(DMessageModel bean) {
        if (bean != null && bean.getMsgType() == BaseMessageModel.MSG_TYPE_SHARED_LOCATION) {
            try {
                String msgContent = bean.getContent();
                JSONObject json = new JSONObject(msgContent);
                int cmd = JsonUtil.getInteger(json, "cmd");
                String sessionId = JsonUtil.getString(json, "loc_share_id");
                // Built before the switch but sent only for commands 2, 3 and 4; it carries the
                // raw content and the sender's id and name.
                Intent intent = new Intent("broadcast_receiver_intent_filter_flag");
                intent.putExtra("content", bean.getContent());
                intent.putExtra("userId", bean.getFromId());
                intent.putExtra("userName", bean.getFromName());

                switch (cmd) {
                    case 1:// 开始
                        LocationShareHelper.handleAPNLocationShareStart(bean.getTalkWithType(), bean.getTalkWithId(), sessionId, bean.getFromId(), bean.getSendTime().getTime());
                        break;
                    case 2:// 进入
                        LocationShareHelper.handleAPNLocationShareJsoin(bean.getTalkWithType(), bean.getTalkWithId(), bean.getFromId());
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                        break;
                    case 4:// 离开
                        LocationShareHelper.handleAPNLocationShareLeave(bean.getTalkWithType(), bean.getTalkWithId(), bean.getFromId());
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                        break;
                    case 5:// 结束
                        LocationShareHelper.handleAPNLocationShareEnd(bean.toAAModel(), json, bean.getTalkWithType(), bean.getTalkWithId(), sessionId, bean.getSendTime().getTime());
                        break;
                    case 3:
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps local schedules in step with schedule messages: cmd 1 deletes by the scheduleIds
     * string, 0 and 2 insert or update from the schedule object, and other values are ignored.
     */
    private void processSchedule(DMessageModel bean) {
        if(bean != null && bean.getMsgType() == BaseMessageModel.MSG_TYPE_SCHEDULE) {
            try {
                String msgContent = bean.getContent();
                JSONObject json = new JSONObject(msgContent);
                // getInt throws if cmd is absent; the catch logs it and nothing changes.
                int cmd = json.getInt("cmd");
                if(cmd == 1) { // 删除
                    String scheduleIds = json.getString("scheduleIds");
                    ModuleApiManager.getScheduleApi().deleteNaturalSchedules(BaseApplication.currentActivity, scheduleIds);
                }
                else if(cmd == 0 || cmd == 2) {// 0，2 新增或更新
                    JSONObject scheduleJson = json.getJSONObject("schedule");
                    ModuleApiManager.getScheduleApi().insertOrUpdateNaturalSchedules(BaseApplication.currentActivity, scheduleJson);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call signalling is ignored while no video server key is configured, before the message type
     * is even checked.
     */
    private void processVideoCall(DMessageModel bean) {
        if(StringUtil.isNullOrWhiteSpace(SystemConfigModel.getVideoServerAgoraKey())) {
            return;
        }
        if(bean.getMsgType() != BaseMessageModel.MSG_TYPE_VIDEO_CALL) return;
        try {
            JSONObject json = new JSONObject(bean.getContent());
            int cmd = json.getInt("cmd");
            String videoSessionId = JsonUtil.getString(json, "videoSessionId");
            // For messages the user sent, only agree and reject are acted on; the other commands
            // are handled only when they come from someone else.
            boolean isFromMe = ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(bean.getFromId());
            if(isFromMe) {
                switch (cmd) {
                    case 1: { // 同意
                        // videoUserId stays null when absent and is passed on as null rather than
                        // as a string.
                        Integer videoUserId = JsonUtil.getInteger(json, "videoUserId", null);
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallRepAgree(videoSessionId, bean.getMsgId(), bean.getFromId(), videoUserId != null ? videoUserId.toString() : null);
                        break;
                    }
                    case 2: { // 拒绝 挂断 取消
                        boolean isUserClick = JsonUtil.getBoolean(json, "isUserClick");
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallRepReject(videoSessionId, bean.getMsgId(), bean.getFromId(), isUserClick);
                        break;
                    }
                }
            }
            else {
                switch (cmd) {
                    case 0: { // 邀请
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallInvite(videoSessionId, bean.getMsgId());
                        bean.refresh();
                        break;
                    }
                    case 1: { // 同意
                        Integer videoUserId = JsonUtil.getInteger(json, "videoUserId", null);
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallRepAgree(videoSessionId, bean.getMsgId(), bean.getFromId(), videoUserId != null ? videoUserId.toString() : null);
                        break;
                    }
                    case 2: { // 拒绝 挂断 取消
                        boolean isUserClick = JsonUtil.getBoolean(json, "isUserClick");
                        ChatRtcPlugin.getChatRtcApi().receiveVideoCallRepReject(videoSessionId, bean.getMsgId(), bean.getFromId(), isUserClick);
                        break;
                    }
                    case 3: { // 静音
                        // users is a JSON array string parsed with Gson. Only the first entry's
                        // userId is used, and an empty or malformed array throws, which the
                        // Throwable catch absorbs.
                        String usersString = JsonUtil.getString(json, "users");
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(usersString).getAsJsonArray();
                        // 目前只做单人静音
                        String userId = array.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceMuteSomeOne(videoSessionId, userId, true);
                        break;
                    }
                    case 4: { // 禁止看
                        String usersString = JsonUtil.getString(json, "users");
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(usersString).getAsJsonArray();
                        // 目前只处理单人
                        String userId = array.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceJustLookSomeOne(videoSessionId, userId, true);
                        break;
                    }
                    case 5: { // 踢出房间
                        String usersString = JsonUtil.getString(json, "users");
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(usersString).getAsJsonArray();
                        // 目前只处理单人
                        String userId = array.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().outRoom(videoSessionId, bean.getMsgId(), userId);
                        break;
                    }
                    case 6: { // 解除静音
                        String usersString = JsonUtil.getString(json, "users");
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(usersString).getAsJsonArray();
                        // 目前只做单人静音
                        String userId = array.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceMuteSomeOne(videoSessionId, userId, false);
                        break;
                    }
                    case 7: { // 解除禁止看
                        String usersString = JsonUtil.getString(json, "users");
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(usersString).getAsJsonArray();
                        // 目前只处理单人
                        String userId = array.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceJustLookSomeOne(videoSessionId, userId, false);
                        break;
                    }
                    case 8: { // 是否打开摄像头变化
                        boolean isOpen = JsonUtil.getBoolean(json, "isOpen");
                        ChatRtcPlugin.getChatRtcApi().setCameraOpen(videoSessionId, bean.getFromId(), isOpen);
                        break;
                    }
                    case 9: { // 是否打开麦克风变化
                        boolean isOpen = JsonUtil.getBoolean(json, "isOpen");
                        ChatRtcPlugin.getChatRtcApi().setSpeakOpen(videoSessionId, bean.getFromId(), isOpen);
                        break;
                    }
                    case 10: {  // 结束
                        ChatRtcPlugin.getChatRtcApi().endSession(videoSessionId, bean.getMsgId());
                        break;
                    }
                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors processVideoCall for voice calls, with the same key gate and agree/reject handling
     * for the user's own messages; commands 4, 7 and 8 have no voice case and are ignored.
     */
    private void processVoiceCall(DMessageModel bean) {
        if(StringUtil.isNullOrWhiteSpace(SystemConfigModel.getVideoServerAgoraKey())) {
            return;
        }
        if(bean.getMsgType() != BaseMessageModel.MSG_TYPE_VOICE_CALL) return;
        try {
            JSONObject json = new JSONObject(bean.getContent());
            int cmd = json.getInt("cmd");
            String videoSessionId = JsonUtil.getString(json, "videoSessionId");
            boolean isFromMe = ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(bean.getFromId());
            if(isFromMe) {
                switch (cmd) {
                    case 1: { // 同意
                        Integer videoUserId = JsonUtil.getInteger(json, "videoUserId", null);
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallRepAgree(videoSessionId, bean.getMsgId(), bean.getFromId(), videoUserId != null ? videoUserId.toString() : null);
                        break;
                    }
                    case 2: { // 拒绝 挂断 取消
                        boolean isUserClick = JsonUtil.getBoolean(json, "isUserClick");
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallRepReject(videoSessionId, bean.getMsgId(), bean.getFromId(), isUserClick);
                        break;
                    }
                }
            }
            else {
                switch (cmd) {
                    case 0: // 邀请
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallInvite(videoSessionId, bean.getMsgId());
                        bean.refresh();
                        break;
                    case 1: {// 同意
                        Integer videoUserId = JsonUtil.getInteger(json, "videoUserId", null);
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallRepAgree(videoSessionId, bean.getMsgId(), bean.getFromId(), videoUserId != null ? videoUserId.toString() : null);
                        break;
                    }
                    case 2: { // 拒绝 挂断 取消
                        boolean isUserClick = JsonUtil.getBoolean(json, "isUserClick");
                        ChatRtcPlugin.getChatRtcApi().receiveVoiceCallRepReject(videoSessionId, bean.getMsgId(), bean.getFromId(), isUserClick);
                        break;
                    }
                    case 3: { // 静音
                        String usersString = JsonUtil.getString(json, "users");
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(usersString).getAsJsonArray();
                        // 目前只做单人静音
                        String userId = array.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceMuteSomeOne(videoSessionId, userId, true);
                        break;
                    }
                    case 5: { // 踢出房间
                        String usersString = JsonUtil.getString(json, "users");
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(usersString).getAsJsonArray();
                        // 目前只处理单人
                        String userId = array.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().outRoom(videoSessionId, bean.getMsgId(), userId);
                        break;
                    }
                    case 6: { // 解除静音
                        String usersString = JsonUtil.getString(json, "users");
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(usersString).getAsJsonArray();
                        // 目前只做单人静音
                        String userId = array.get(0).getAsJsonObject().get("userId").getAsString();
                        ChatRtcPlugin.getChatRtcApi().forceMuteSomeOne(videoSessionId, userId, false);
                        break;
                    }
                    case 9: { // 是否打开麦克风变化
                        boolean isOpen = JsonUtil.getBoolean(json, "isOpen");
                        ChatRtcPlugin.getChatRtcApi().setSpeakOpen(videoSessionId, bean.getFromId(), isOpen);
                        break;
                    }
                    case 10: {  // 结束
                        ChatRtcPlugin.getChatRtcApi().endSession(videoSessionId, bean.getMsgId());
                        break;
                    }
                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles message type 26. The carrier is hidden first; then its doneResult is copied into the
     * target message's local extra info, and that message is saved and refreshed. If the target id
     * has no local message, only the hiding takes effect.
     */
    protected void processDoneMsg(DMessageModel bean) {
        if(bean.getMsgType() != 26)
            return;
        try {
            ModuleApiManager.getMsgCenterApi().setMessageVisible(bean, false);
            JSONObject doneJson = new JSONObject(bean.getContent());
            String msgId = doneJson.getString("msgId");
            String doneResult = doneJson.getString("doneResult");
            DMessageModel doneMsg = DMessageModel.getById(msgId);
            if(doneMsg == null) return;

            // Existing local extras are kept, and only the doneResult key is overwritten.
            JSONObject localExtraInfo = doneMsg.getLocalExtraInfo();
            if(localExtraInfo == null) {
                localExtraInfo = new JSONObject();
            }
            localExtraInfo.put("doneResult", doneResult);
            doneMsg.setLocalExtraInfo(localExtraInfo);
            doneMsg.save();
            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", msgId);
            BaseApplication.Instance.sendLocalBroadcast(intent);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a call message into a visible failure notice: video calls get the video text and any
     * other type the voice text, stored as desc in local extra info. The conversation's unread
     * count and messages are reloaded and two broadcasts go out, and the row is saved last.
     */
    protected void updateCallInviteFail(DMessageModel msg) {
        String brief;
        if(msg.getMsgType() == BaseMessageModel.MSG_TYPE_VIDEO_CALL) {
            brief = UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.video_failed_to_connect);
        }
        else {
            brief = UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.voice_failed_to_connect);
        }
        msg.setVisible(true);
        try {
            JSONObject localExtraInfo = msg.getLocalExtraInfo();
            if(localExtraInfo == null) {
                localExtraInfo = new JSONObject();
            }
            localExtraInfo.put("desc", brief);
            msg.setLocalExtraInfo(localExtraInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        msg.setPlayed(true);
        ChatConversationManager.getInstance().reloadUnreadCount(msg.getTalkWithId());
        ChatConversationManager.getInstance().reloadMsg(msg.getTalkWithType(), msg.getTalkWithId());
        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId", msg.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
        Intent receiveIntent = new Intent(CommonStatic.ACTION_RECEIVE_ONE_MSG);
        receiveIntent.putExtra("msg", msg);
        BaseApplication.Instance.sendLocalBroadcast(receiveIntent);
        msg.save();
    }

    /**
     * Handles online file transfer messages of type 25, each of which is hidden before anything
     * else. Command 1 is an offer; every other command refers back to the source offer message and
     * updates it.
     */
    public static void processFileOnline(DMessageModel bean) {
        try {
            if(bean.getMsgType() != 25)
                return;
            ModuleApiManager.getMsgCenterApi().setMessageVisible(bean, false);
            FileOnlineMessageContent fileOnlineMessageContent = (FileOnlineMessageContent) bean.getMessageContent();
            // Only an offer from another user is probed: the root URI's host and port are tried
            // with a timeout of 1000. Success sends command 7 back and shows the offer again,
            // failure sends command 4 and leaves it hidden, and the user's own offers stay hidden.
            if(fileOnlineMessageContent.getCmd() == 1) {
                if(!bean.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    String rootUriString = fileOnlineMessageContent.getRootUri();
                    // URI.create throws IllegalArgumentException for a malformed root URI, which
                    // the Throwable catch absorbs; getPort returns -1 when the URI names no port.
                    URI rootUri = URI.create(rootUriString);
                    if(FileServer.telnet(rootUri.getHost(), rootUri.getPort(), 1000)) {
                        fileOnlineMessageContent.sendCmdMessage(7);
                        ModuleApiManager.getMsgCenterApi().setMessageVisible(bean, true);
                    }
                    else {
                        fileOnlineMessageContent.sendCmdMessage(4);
                    }
                }
                return;
            }
            // Follow-up commands act only on a source that exists, is visible and is itself type
            // 25; otherwise they stop here with no refresh.
            DMessageModel sourceMsg = DMessageModel.getById(fileOnlineMessageContent.getSourceMsgId());
            if(sourceMsg == null
                    || !sourceMsg.isVisible()
                    || sourceMsg.getMsgType() != 25)
                return;
            FileOnlineMessageContent sourceFileOnlineMessageContent = (FileOnlineMessageContent) sourceMsg.getMessageContent();
            // Commands 2, 3 and 4 turn the source into a control message whose text names the file
            // and who cancelled; 2 and 3 also mark it ended when the user sent the command.
            if(fileOnlineMessageContent.getCmd() == 2) {
                String text;
                if(bean.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.you_cancel_send_online_file, sourceFileOnlineMessageContent.getFileName());
                    sourceMsg.getLocalExtraInfoSafe().put("isEnd", true);
                }
                else {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.other_cancel_send_online_file, sourceFileOnlineMessageContent.getFileName());
                }
                ProcessorBase.changeMessageToControlMsg(sourceMsg, text);
            }
            else if(fileOnlineMessageContent.getCmd() == 3) {
                String text;
                if(bean.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.you_cancel_receive_online_file, sourceFileOnlineMessageContent.getFileName());
                    sourceMsg.getLocalExtraInfoSafe().put("isEnd", true);
                }
                else {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.other_cancel_receive_online_file, sourceFileOnlineMessageContent.getFileName());
                }
                ProcessorBase.changeMessageToControlMsg(sourceMsg, text);
            }
            else if(fileOnlineMessageContent.getCmd() == 4) {
                String text;
                if(bean.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.you_cancel_send_online_file, sourceFileOnlineMessageContent.getFileName());
                }
                else {
                    text = UITools.getString(com.quaviro.sled.messagecenter.R.string.other_cancel_send_online_file, sourceFileOnlineMessageContent.getFileName());
                }
                ProcessorBase.changeMessageToControlMsg(sourceMsg, text);
                // Command 4 on an offer the user made also switches that offer to offline and
                // sends command 2.
                if(sourceMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    sourceFileOnlineMessageContent.changeToOffline();
                    sourceFileOnlineMessageContent.sendCmdMessage(2);
                }
            }
            // Command 7, the reply sent after a successful probe, marks the source ready.
            if(fileOnlineMessageContent.getCmd() == 7) {
                sourceMsg.getLocalExtraInfoSafe().put("isReady", true);
            }
            // The source is saved only if its row still exists, but the refresh broadcast is sent
            // in either case.
            if(sourceMsg.exists()) {
                sourceMsg.save();
            }
            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", sourceMsg.getMsgId());
            BaseApplication.Instance.sendLocalBroadcast(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides bulletin updates before they are saved; a parse error is logged and leaves visibility
     * unchanged.
     */
    protected void handleBeforSaveMsg(DMessageModel messageModel) {
        try {
            if(messageModel.getMsgType() == BaseMessageModel.MSG_TYPE_BULLETIN) {
                JSONObject contentJson = new JSONObject(messageModel.getContent());
                boolean isUpdate = JsonUtil.getBoolean(contentJson, "isUpdate");
                if(isUpdate) {
                    messageModel.setVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the deferred PC-online broadcast once when an offline batch ends, and clears the flag
     * so it is not repeated.
     */
    protected void handleWhenOffLineComplete() {
        if(isPcOnlineChangedFlag) {
            isPcOnlineChangedFlag = false;
            BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_PC_ONLINE_CHANGED));
        }
    }

    /**
     * During an offline batch the broadcast is held until handleWhenOffLineComplete, so several
     * changes within one batch produce one broadcast.
     */
    public void setPcOnlineChanged() {
        if(isReceivingOfflineMsg) {
            isPcOnlineChangedFlag = true;
        }
        else {
            BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_PC_ONLINE_CHANGED));
        }
    }

    /**
     * Debounces the flush by 500 ms: each add cancels the pending flush and posts a new one, so
     * messages arriving 100 ms apart are flushed together 500 ms after the last. Once 300 or more
     * are waiting, the flush runs at once on the calling thread instead.
     */
    private void addOneMsgToNotifyList(DMessageModel msg) {
        synchronized (notifyMsgList) {
            notifyMsgList.add(msg);
        }
        if(notifyMsgList.size() < 300) {
            notifyHandler.removeCallbacks(notifyProcessRunnable);
            notifyHandler.postDelayed(notifyProcessRunnable, 500);
        }
        else {
            processNotifyMsgBuffer();
        }
    }

    /**
     * Drains the buffer under the lock into a private copy, so adds can continue while the copy is
     * worked through. Each message contributes its id to the broadcast list and may become its
     * conversation's shown entry, raise the ring level or request vibration; read messages move
     * their conversation's read time forward.
     */
    protected void processNotifyMsgBuffer() {
        List<DMessageModel> notifyMsgListTemp;
        synchronized (notifyMsgList) {
            notifyMsgListTemp = new ArrayList<>(notifyMsgList);
            notifyMsgList.clear();
        }
        try {
            IAuthApi authApi = ModuleApiManager.getAuthApi();
            int size = notifyMsgListTemp.size();
            if (size > 0) {
                String[] idArray = new String[size];
                HashMap<String, Long> lastSendTimeForReaded = new HashMap<>();
                boolean showNotify = false;
                Map<String, DMessageModel> notifyMessageList = new HashMap<>();
                boolean hasShakeMsg = false;
                int ringLevel = -1;
                for (int i = 0; i < size; i++) {
                    DMessageModel tmpMsg = notifyMsgListTemp.get(i);
                    idArray[i] = tmpMsg.getMsgId();
                    //不显示自己发送的消息
                    if (!tmpMsg.isRead() && authApi.isLogin()
                            && !tmpMsg.getFromId().equals(authApi.getLoginInfo().getUserId())) {
                        // The open conversation counts as away when no id is recorded, the
                        // recorded value lacks this talk-with id, or the value ends with onPause,
                        // so messages for a paused chat still notify.
                        String currTalkWithId = MessageCenterFragment.currTalkWithIdResumeOrPause;
                        if (currTalkWithId == null
                                || !currTalkWithId.contains(tmpMsg.getTalkWithId())
                                || currTalkWithId.endsWith("onPause")) {
                            // showNotify is set before the filters below, so a message dropped by
                            // them still enables the push step.
                            showNotify = true;
                            // Because && binds tighter than ||, the message is skipped when it is
                            // a control message, is the user's own, is a private or group message
                            // with chat alerts off, or is a non-account message with system alerts
                            // off.
                            if (tmpMsg.getMsgType() == BaseMessageModel.MSG_TYPE_CTRL
                                    || tmpMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
                                    || !ModuleApiManager.getSettingApi().getChatMsgState(BaseApplication.Instance)
                                    && (tmpMsg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE || tmpMsg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP)
                                    || !ModuleApiManager.getSettingApi().getSysNotifyState(BaseApplication.Instance)
                                    && tmpMsg.getTalkWithType() != BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
                                // This continue skips everything after it for this message: the
                                // shake check, account grade, read-time tracking, group control
                                // auto-read and ring level.
                                continue;
                            }
                            // Only the newest message per conversation, by send time, is kept for
                            // the notification; on equal times the one earlier in the list stays.
                            DMessageModel mapMsg = notifyMessageList.get(tmpMsg.getTalkWithId());
                            if (mapMsg == null) {
                                notifyMessageList.put(tmpMsg.getTalkWithId(), tmpMsg);
                            }
                            else if (tmpMsg.getSendTime().getTime() > mapMsg.getSendTime().getTime()) {
                                notifyMessageList.put(tmpMsg.getTalkWithId(), tmpMsg);
                            }
                        }
                        if (tmpMsg.getMsgType() == BaseMessageModel.MSG_TYPE_SHAKE)
                            hasShakeMsg = true;
                    }
                    // A message from an account with a grade above zero forces the highest ring
                    // level; when no activity is active, its id is also cached under
                    // GRADE_MSG_ID_KEY.
                    if (tmpMsg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
                        int tmpGrade = DAccountModel.getGrade(tmpMsg.getTalkWithId());
                        if (tmpGrade > 0) {
                            ringLevel = Integer.MAX_VALUE;
                            if (!CMBaseActivity.isActive) {
                                CMBaseApplication.aCache.put("GRADE_MSG_ID_KEY", tmpMsg.getMsgId());
                            }
                        }
                    }
                    // For read messages from others, group control messages aside, the latest send
                    // time per conversation is kept. Example: times 100 and 300 in one chat leave
                    // 300, which is applied once after the loop.
                    if (tmpMsg.isRead() // 只处理已经读阅的消息
                            && (tmpMsg.getMsgType() != BaseMessageModel.MSG_TYPE_CTRL || tmpMsg.getTalkWithType() != BaseMessageModel.TALK_WITH_TYPE_GROUP)
                            && !tmpMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                        Long sendTime = lastSendTimeForReaded.get(tmpMsg.getTalkWithId());
                        if (sendTime == null || sendTime < tmpMsg.getSendTime().getTime()) {
                            lastSendTimeForReaded.put(tmpMsg.getTalkWithId(), tmpMsg.getSendTime().getTime());
                        }
                    }
                    // 群聊中类型为0的未读消息直接置为已读
                    if (tmpMsg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP
                            && tmpMsg.getMsgType() == BaseMessageModel.MSG_TYPE_CTRL
                            && !tmpMsg.isRead()) {
                        tmpMsg.setRead(true);
                        tmpMsg.save();
                        ChatConversationManager.getInstance().reloadMsg(tmpMsg.getTalkWithType(), tmpMsg.getTalkWithId());
                    }

                    if (tmpMsg.getMsgType() == BaseMessageModel.MSG_TYPE_COMPLEX) {
                        try {
                            JSONObject contentJson = new JSONObject(tmpMsg.getContent());
                            // The highest ring level wins. Example: complex messages with levels 2
                            // and 5 give 5, but one graded account message sets Integer.MAX_VALUE,
                            // which no later value can beat.
                            Integer tmpRingLevel = JsonUtil.getInteger(contentJson, "ringLevel", null);
                            if (tmpRingLevel != null && tmpRingLevel > ringLevel) {
                                ringLevel = tmpRingLevel;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 更新已读时间
                for (Map.Entry<String, Long> entry : lastSendTimeForReaded.entrySet()) {
                    String talkWithId = entry.getKey();
                    Long sendTime = entry.getValue();
                    ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReadedWithTime(talkWithId, sendTime);
                }

                // Every drained id is broadcast, whether or not it was filtered out of the
                // notification.
                Intent msgIntent = new Intent(CommonStatic.ACTION_RECEIVE_ONE_MSG);
                msgIntent.putExtra("msg_list", idArray);
                CMBaseApplication.Instance.sendLocalBroadcast(msgIntent);

                if (showNotify) {
                    DMessageModel lastNotifyMsgModel = null;
                    // Scans from the last entry back, and the push happens if any message is
                    // marked at or belongs to a conversation without noNotify. The map pushed is
                    // notifyMessageList as built above, not narrowed by this scan.
                    for (int i = size - 1; i >= 0; i--) {
                        DMessageModel tmpMsgModel = notifyMsgListTemp.get(i);
                        if(!tmpMsgModel.isAt()) {
                            DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(tmpMsgModel.getTalkWithId());
                            if (chatConversationModel != null && chatConversationModel.isNoNotify()) {
                                continue;
                            }
                        }
                        lastNotifyMsgModel = tmpMsgModel;
                        break;
                    }
                    if(lastNotifyMsgModel != null) {
                        messageNotificationManager.pushNotification(notifyMessageList, ringLevel);
                    }
                }
                if (hasShakeMsg) {
                    // Android vibrate pattern: wait 100 ms, vibrate 200, pause 100, vibrate 300;
                    // the repeat index -1 plays it once.
                    long[] pattern = {100, 200, 100, 300};
                    Vibrator vibrator = (Vibrator) BaseApplication.Instance.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(pattern, -1);// 不重复振动
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each processor is built on first use and given both shared listeners, so all five feed the
     * same save path, offline-batch flags and notification buffer.
     */
    private boolean processSystem(DMessageModel bean) {
        if(systemProcessor == null) {
            systemProcessor = new SystemProcessor(mContext);
            systemProcessor.setBeforProcessListener(beforProcessListener);
            systemProcessor.setFinishProcessListener(finishProcessListener);
        }
        return systemProcessor.process(bean);
    }

    /**
     * Same lazy setup as processSystem, for private conversations.
     */
    private boolean processPrivate(DMessageModel bean) {
        if(privateProcessor == null) {
            privateProcessor = new PrivateProcessor(mContext);
            privateProcessor.setBeforProcessListener(beforProcessListener);
            privateProcessor.setFinishProcessListener(finishProcessListener);
        }
        return privateProcessor.process(bean);
    }

    /**
     * Same lazy setup, for group conversations.
     */
    private boolean processGroup(DMessageModel bean) {
        if(groupProcessor == null) {
            groupProcessor = new GroupProcessor(mContext);
            groupProcessor.setBeforProcessListener(beforProcessListener);
            groupProcessor.setFinishProcessListener(finishProcessListener);
        }
        return groupProcessor.process(bean);
    }

    /**
     * Same lazy setup, for the org processor.
     */
    private boolean processOrg(DMessageModel bean) {
        if(orgProcessor == null) {
            orgProcessor = new OrgProcessor(mContext);
            orgProcessor.setBeforProcessListener(beforProcessListener);
            orgProcessor.setFinishProcessListener(finishProcessListener);
        }
        return orgProcessor.process(bean);
    }

    /**
     * Same lazy setup, for the account processor; process calls getHasAtOrApproval after it
     * returns.
     */
    private boolean processAccount(DMessageModel bean) {
        if(accountProcessor == null) {
            accountProcessor = new AccountProcessor(mContext);
            accountProcessor.setBeforProcessListener(beforProcessListener);
            accountProcessor.setFinishProcessListener(finishProcessListener);
        }
        return accountProcessor.process(bean);
    }
}
