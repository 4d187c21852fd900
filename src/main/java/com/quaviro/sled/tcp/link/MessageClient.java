/*
 * Abstract message-link client built on the generic Client. It maps incoming command codes to
 * handler classes and builds the outgoing packages for heartbeat, logout, chat messages, message
 * cancels and offline-message continuation, queuing them with sendPackage. Each new connection
 * clears the offline paging state, writes the verification package straight to the stream, then
 * resets and sends the heartbeat. Public callbacks such as receiveMessage,
 * receiveOffLineMsgSection, receiveOffLineMsgEnd, serverOk and onLogoutSuccess update that state
 * as replies arrive. Every search or removal over the inherited pending list pkgList locks on it,
 * and subclasses supply the verify package, model cloning, parsing and send-result reporting.
 */
package com.quaviro.sled.tcp.link;

import android.app.Service;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sdk.message.R;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.tcp.Client;
import com.quaviro.sled.tcp.link.receive.BaseHandler;
import com.quaviro.sled.tcp.link.receive.HeartbeatReceiptHandler;
import com.quaviro.sled.tcp.link.receive.LogoutSuccessHandler;
import com.quaviro.sled.tcp.link.receive.MessageReceiptHandler;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.link.receive.ReceiveMsgHandler;
import com.quaviro.sled.tcp.link.receive.ReceiveOffLineMsgEndHandler;
import com.quaviro.sled.tcp.link.receive.ReceiveOffLineMsgSectionHandler;
import com.quaviro.sled.tcp.link.receive.TokenInvalidHandler;
import com.quaviro.sled.tcp.link.send.HeartbeatSendPackage;
import com.quaviro.sled.tcp.link.send.LogoutSendPackage;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.link.send.OffLineMsgGoOnSendPackage;
import com.quaviro.sled.tcp.link.send.SocketVerifySendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class MessageClient extends Client<SendPackage> {
    /**
     * Command codes are single bytes, and all of them fit the signed byte range, including the
     * negative ones. Receiving one has an effect only if initHandlerMap registered a handler for
     * it.
     */
    public static final byte CMD_RQ_JOIN = 1;
    public static final byte CMD_RP_JOIN = 11;
    public static final byte CMD_RQ_ECHO = 2;
    public static final byte CMD_RP_ECHO = 12;
    public static final byte CMD_RQ_NTY = 3;
    public static final byte CMD_RP_NTY = 13;
    public static final byte CMD_RQ_LMT = 4;
    public static final byte CMD_RQ_RDRECT = 5;
    public static final byte CMD_RQ_LOGOUT = 7;
    public static final byte CMD_RP_LOGOUT_SUCCESS = 8;
    public static final byte CMD_READED = 14;
    public static final byte CMD_READED_RP = 19;
    public static final byte CMD_CLEAN_SERVER_MSG = 20;
    public static final byte CMD_ZERO_UNREAD_COUNT = 104;
    public static final byte CMD_RP_LOCATION = 21;
    public static final byte CMD_HEART_BEAT = 6;
    public static final byte CMD_HEART_BEAT_REP = 16;
    public static final byte CMD_OFF_LINE_MSG_END = 97;
    public static final byte CMD_RP_SYS_TIME = 98;
    public static final byte CMD_RP_TOKEN_INVALID = 99;
    /**
     * These result types are ints rather than bytes, so they are a separate value space from the
     * command codes above.
     */
    public static final int CMD_RP_NTY_TYPE_SUCCESS = 1;
    public static final byte CMD_RQ_USER_WORK_STATUS = 23;
    public static final byte CMD_RP_USER_WORK_STATUS = 22;
    public static final byte CMD_RQ_USER_ONLINE_STATUS = 24;
    public static final byte CMD_RP_USER_ONLINE_STATUS = 25;
    public static final byte CMD_SINGLE_DEVICE = -55;
    public static final byte CMD_SERVER_OK = -56;
    public static final byte CMD_OFF_LINE_MSG_SECTION = 101;
    public static final byte CMD_OFF_LINE_MSG_GOON = 102;
    public static final int CMD_RP_NTY_TYPE_UNREGIST = 0;
    public static final int CMD_RP_NTY_TYPE_MSGRPT_SUCCESS = 2;
    public static final int CMD_RP_NTY_TYPE_MSGRPT_CANCEL = 3;
    public static final byte CMD_DELETE_CONVERSATION = 105;
    public static final byte CMD_DELETE_CONVERSATION_REPLY = 106;
    public static final byte OPT_EMPTY = 0;
    protected String curUserId;
    /**
     * Keyed by boxed Byte. receivePackage builds a new instance of the mapped class for every
     * package it receives.
     */
    protected Map<Byte, Class<?>> handlerClassMap = new HashMap<Byte, Class<?>>();
    /**
     * Milliseconds, 30000 here. It is read only once, when getHeartbeatPackage first builds the
     * shared package, so changing it later has no effect on that package.
     */
    protected long sendHeartbeatInterval = 30 * 1000;
    protected boolean isRunning = true;
    protected SendPackage socketVerifyPackage;
    /**
     * True from the start of doConnect until receiveOffLineMsgEnd runs.
     */
    protected boolean isOffLine = false;
    /**
     * Most recent offline message of the current section. Its send time is the point from which
     * the next section is requested.
     */
    protected BaseMessageModel lastOffLineReceiveMsg = null;
    /**
     * Offset in milliseconds added to the local clock. It stays 0 until setServerTimeDistance is
     * called.
     */
    protected long serverTimeDistance = 0;

    /**
     * initHandlerMap runs inside this constructor, so a subclass override executes before the
     * subclass's own field initializers and cannot rely on them.
     */
    public MessageClient() {
        initHandlerMap();
    }

    /**
     * Registers seven reply codes. An override can call super and then add or replace entries.
     */
    protected void initHandlerMap() {
        handlerClassMap.put(CMD_HEART_BEAT_REP, HeartbeatReceiptHandler.class);
        handlerClassMap.put(CMD_OFF_LINE_MSG_END, ReceiveOffLineMsgEndHandler.class);
        handlerClassMap.put(CMD_RP_TOKEN_INVALID, TokenInvalidHandler.class);
        handlerClassMap.put(CMD_RQ_NTY, ReceiveMsgHandler.class);
        handlerClassMap.put(CMD_RP_NTY, MessageReceiptHandler.class);
        handlerClassMap.put(CMD_OFF_LINE_MSG_SECTION, ReceiveOffLineMsgSectionHandler.class);
        handlerClassMap.put(CMD_RP_LOGOUT_SUCCESS, LogoutSuccessHandler.class);
    }


    @Override
    protected void doConnect() throws Exception {
        // Set before connecting, so every connection attempt starts in offline-sync mode.
        isOffLine = true;
        super.doConnect();
    }

    @Override
    protected void doConnectCore() throws Exception {
        // Order matters here. The base connection is opened first, then paging state is cleared,
        // then verification is written, and only after that is the heartbeat reset and sent.
        // onceSleepTime is lowered to 5 during sync and raised back to 50 in receiveOffLineMsgEnd.
        super.doConnectCore();
        lastOffLineReceiveMsg = null;
        onceSleepTime =5;
        socketVerify();
        SendPackage pkg = getHeartbeatPackage();
        pkg.reset();
        sendHeartbeat();
    }

    /**
     * Stops the client after a short delay so pending packages can still go out.
     */
    @Override
    public void stopRun() {
        // Returns immediately and stops the base client 3000 ms later on a new thread. If that
        // sleep throws, the exception is printed and super.stopRun is not called.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    MessageClient.super.stopRun();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    protected SendPackage heartbeatPackage;
    /**
     * Built lazily once and then shared. outStreamWrite recognises the heartbeat by comparing
     * object identity against this instance.
     */
    public SendPackage getHeartbeatPackage() {
        if (heartbeatPackage == null) {
            heartbeatPackage = new HeartbeatSendPackage(sendHeartbeatInterval);
        }
        return heartbeatPackage;
    }

    public void sendHeartbeat() {
        SendPackage pkg = getHeartbeatPackage();
        sendPackage(pkg);
    }

    /**
     * Returns the first pending MessageSendPackage whose model has this id. Packages with a null
     * model are skipped, and if nothing matches, the result holder is never set.
     */
    public MessageSendPackage findPackageByMsgId(final String msgId) throws Exception {
        final OObject<MessageSendPackage> result = new OObject<MessageSendPackage>();
        foreachPkgList(new Method.Func1E<SendPackage, Boolean>() {
            @Override
            public Boolean invoke(SendPackage tmpPkg) throws Exception {
                if (tmpPkg instanceof MessageSendPackage) {
                    MessageSendPackage pkg = (MessageSendPackage) tmpPkg;
                    if (pkg.getMsgModel() != null) {
                        if (pkg.getMsgModel().getMsgId().equals(msgId)) {
                            result.set(pkg);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return result.get();
    }

    /**
     * The action runs while the pkgList lock is held. Returning true stops the walk early, and an
     * exception from the action propagates after the lock is released.
     */
    public void foreachPkgList(Method.Func1E<SendPackage,Boolean> action) throws Exception {
        synchronized (pkgList) {
            for (SendPackage tmpPkg : pkgList) {
                if(action.invoke(tmpPkg))
                    break;
            }
        }
    }

    public void socketVerify() throws Exception {
        // Written with outStreamWrite directly rather than through sendPackage.
        SendPackage pkg = generateSocketVerifySendPackage();
        outStreamWrite(pkg);
    }

    abstract SendPackage generateSocketVerifySendPackage() throws Exception;

    /**
     * Either callback may be null. Each one runs after the package's own success or fail handling.
     */
    public void logout(final Method.Action cbSuccess, final Method.Action cbFail) {
        SendPackage pkg = new LogoutSendPackage() {
            @Override
            protected void success() {
                super.success();
                if (cbSuccess != null)
                    cbSuccess.invoke();
            }

            @Override
            protected void fail() {
                super.fail();
                if (cbFail != null)
                    cbFail.invoke();
            }
        };
        sendPackage(pkg);
    }

    public void onLogoutSuccess() {
        // Matches are copied under the lock, and sendSuccess is called after the lock is released,
        // so sendSuccess can change pkgList without disturbing this loop. Every pending logout
        // package is completed, not only the newest.
        List<LogoutSendPackage> tmpList = new ArrayList<LogoutSendPackage>();
        synchronized (pkgList) {
            for (SendPackage tmpPkg : pkgList) {
                if (tmpPkg instanceof LogoutSendPackage) {
                    LogoutSendPackage logoutSendPackage = (LogoutSendPackage) tmpPkg;
                    tmpList.add(logoutSendPackage);
                }
            }
        }
        for (LogoutSendPackage logoutSendPackage : tmpList) {
            sendSuccess(logoutSendPackage);
        }
    }

    public void serverOk() {
        // Marks the link as authorized and drops every verification package still pending.
        // iterator.remove is used so the list can change during the walk.
        authorized = true;
        synchronized (pkgList) {
            Iterator<SendPackage> iterator = pkgList.iterator();
            while (iterator.hasNext()) {
                SendPackage t = iterator.next();
                if (t instanceof SocketVerifySendPackage) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void sendFail(SendPackage pkg) {
        super.sendFail(pkg);
        // After the base failure handling, only message packages report MSG_SEND_STATUS_FAIL to
        // the subclass through sendedResult.
        if (pkg instanceof MessageSendPackage) {
            MessageSendPackage msgPkg = (MessageSendPackage) pkg;
            sendedResult(msgPkg.getMsgModel(), BaseMessageModel.MSG_SEND_STATUS_FAIL);
        }
    }

    public abstract void updateToken() throws Exception;

    public abstract void setPcOnline(boolean isOnline);

    public abstract BaseMessageModel cloneMsgModel(BaseMessageModel msgModel);

    public void sendMessage(BaseMessageModel msg) {
        sendMessage(msg, null, null);
    }

    /**
     * receiptModel may be null and is passed to the callbacks unchanged. cbSuccess runs even when
     * the receipt says the message was not accepted; in that case any non-empty receipt text is
     * also shown as a short toast. An exception while building the package is only printed, and
     * neither callback runs.
     */
    public void sendMessage(BaseMessageModel msg, final Method.Action1<MessageReceiptModel> cbSuccess, final Method.Action1<MessageReceiptModel> cbFail) {
        try {
            SendPackage pkg = new MessageSendPackage(msg) {
                @Override
                protected void success() {
                    super.success();
                    if (cbSuccess != null) {
                        cbSuccess.invoke(receiptModel);
                    }

                    if(receiptModel != null) {
                        if(!receiptModel.isSuccess() && !TextUtils.isEmpty(receiptModel.getContent())) {
                            BaseApplication.Instance.postToast(receiptModel.getContent(), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                protected void fail() {
                    super.fail();
                    if (cbFail != null) {
                        cbFail.invoke(receiptModel);
                    }
                }
            };
            sendPackage(pkg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public abstract BaseMessageModel generateUnregistMsg(BaseMessageModel msg);
    /**
     * Removes every pending message package with this id, not just the first.
     */
    protected void removeMessagePackage(final String msgId) {
        synchronized (pkgList) {
            Iterator<SendPackage> iterator = pkgList.iterator();
            while (iterator.hasNext()) {
                SendPackage t = iterator.next();
                if (t instanceof MessageSendPackage) {
                    MessageSendPackage pkg = (MessageSendPackage) t;
                    if(pkg.getMsgModel().getMsgId().equals(msgId)) {
                        iterator.remove();
                    }
                }
            }
        }
    }
    /**
     * Removing the pending original first means an unsent copy of it will not go out after the
     * cancel. The cancel itself is a hidden clone with a fresh random id whose content is the
     * original id.
     */
    public void cancelMessage(final BaseMessageModel msg, final Method.Action cbSuccess, final Method.Action1<String> cbFail) {
        try {
            removeMessagePackage(msg.getMsgId());
            BaseMessageModel cancelMsg = cloneMsgModel(msg);
            cancelMsg.setMsgId(UUID.randomUUID().toString());
            // 66: cancel instruction, carries the id of the message to cancel
            cancelMsg.setMsgType(66);
            cancelMsg.setIsVisible(false);
            cancelMsg.setContent(msg.getMsgId());
            SendPackage pkg = new MessageSendPackage(cancelMsg) {
                @Override
                protected void success() {
                    super.success();
                    // Both transport success and transport failure route here. The result is
                    // decided by the receipt, not by which path was taken.
                    handleCallback();
                }

                @Override
                protected void fail() {
                    super.fail();
                    handleCallback();
                }

                void handleCallback() {
                    if (cbSuccess == null && cbFail == null) {
                        return;
                    }
                    // Callbacks run on a new thread. cbSuccess fires only when a receipt exists
                    // and reports success; otherwise cbFail gets the receipt text, or a localized
                    // empty-receipt message when there is no receipt.
                    new Thread() {
                        @Override
                        public void run() {
                            if (receiptModel != null && receiptModel.isSuccess()) {
                                if (cbSuccess != null) {
                                    cbSuccess.invoke();
                                }
                            }
                            else {
                                String tipInfo;
                                if (receiptModel == null) {
                                    tipInfo = UITools.getLocaleTextResource(R.string.unknown_error_msg_receipt_empty);
                                }
                                else {
                                    tipInfo = receiptModel.getContent();
                                }
                                if (cbFail != null) {
                                    cbFail.invoke(tipInfo);
                                }
                            }
                        }
                    }.start();
                }
            };
            sendPackage(pkg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract public void sendedResult(BaseMessageModel msgModel, int receiptStatus);

    abstract public BaseMessageModel parseJsonToMessage(String json) throws Exception;


    @Override
    protected void outStreamWrite(SendPackage sendPackage) {
        // Compared by identity with the shared heartbeat. Its retry interval is set to 15000 ms on
        // every write, which is half the default 30000 ms send interval.
        if (sendPackage == getHeartbeatPackage()) {
            sendPackage.setTryInterval(1000 * 15);
        }
        super.outStreamWrite(sendPackage);
    }

    @Override
    protected void receivePackage(ReceivePackage pkg) {
        super.receivePackage(pkg);
        try {
            // The lookup uses the package's command code. An unknown code throws here and is only
            // printed, so that package is dropped.
            Class<?> handlerClass = handlerClassMap.get(pkg.getCommandCode());
            if (handlerClass == null) {
                throw new Exception("receive handler can not find! cmd code is " + pkg.getCommandCode());
            }
            // getConstructor finds only a public constructor taking exactly (MessageClient,
            // ReceivePackage), so every mapped handler class must declare one.
            Constructor<?> constructor = handlerClass.getConstructor(MessageClient.class, ReceivePackage.class);
            final BaseHandler t = (BaseHandler) constructor.newInstance(this, pkg);
            t.handle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void receiveMessage(BaseMessageModel msg) throws Exception {
        // Only offline messages move the resume point. Subclasses add the rest of the handling.
        if (msg.isOffLineMsg()) {
            lastOffLineReceiveMsg = msg;
        }
    }

    public void receiveOffLineMsgSection() throws Exception {
        // When no offline message arrived in this section, no continuation request is sent.
        if (lastOffLineReceiveMsg != null) {
            sendPackage(new OffLineMsgGoOnSendPackage(lastOffLineReceiveMsg.getSendTime()));
        }
    }

    public void receiveOffLineMsgEnd() {
        // Leaves sync mode and clears the resume point so the next connection starts fresh.
        isOffLine = false;
        lastOffLineReceiveMsg = null;
        onceSleepTime = 50;
    }

    public boolean isOffLine() {
        return isOffLine;
    }

    public abstract BaseMessageModel createMsgModel(String currentUser, String accountId, String content, int chatType, int msgType, String toId);

    public abstract void offLine(BaseMessageModel msgModel);

    public static void setFirstLogin(String userId, boolean isFirstLogin) {
        // Stored per user under the key "isFirstLogin_" plus userId in a private preferences file.
        // commit writes synchronously.
        SharedPreferences sharedPreferences = BaseApplication.Instance.getSharedPreferences("MessageClient", Service.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isFirstLogin_" + userId, isFirstLogin).commit();
    }

    public static boolean isFirstLogin(String userId) {
        SharedPreferences sharedPreferences = BaseApplication.Instance.getSharedPreferences("MessageClient", Service.MODE_PRIVATE);
        // Returns true for any user with nothing stored yet.
        return sharedPreferences.getBoolean("isFirstLogin_" + userId, true);
    }

    public void setServerTimeDistance(long val) {
        serverTimeDistance = val;
    }

    public long getCurrentServerTime() {
        // For example, a local time of 1000 with a distance of 250 gives 1250.
        return System.currentTimeMillis() + serverTimeDistance;
    }
}
