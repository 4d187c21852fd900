/*
 * Runs the logged-in user's message connection on top of MessageClient by adding login checks,
 * token refresh, server switching, connection-state broadcasts and an outgoing message pipeline.
 * At start, pending read instructions, retryable messages and persisted ensure-success packages
 * are queued again before the base client starts. Outgoing messages from sendDMessage are
 * prepared, optionally encrypted, passed through the static interceptor list and then handed to
 * the base sendMessage, with results posted on BGEventBus. Several methods lock and edit the
 * inherited pkgList send queue, and any package sent through sendEnsureSuccessPackage is also
 * stored in DSendPackage until removeAfterReply deletes it.
 */
package com.quaviro.sled.tcp.link;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.LogNetworkInfo;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.MessageSendResultEvent;
import com.quaviro.sled.eventbus.event.message.ReceiveNewMessageEvent;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.SwitchServerInterceptor;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DSendPackage;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.tcp.Client;
import com.quaviro.sled.tcp.link.encrypt.IMessageEncryptor;
import com.quaviro.sled.tcp.link.encrypt.islab.MessageEncryptorIslab;
import com.quaviro.sled.tcp.link.receive.DeleteConversationReplyHandler;
import com.quaviro.sled.tcp.link.receive.MessageReadedHandler;
import com.quaviro.sled.tcp.link.receive.MessageReadedReceiptHandler;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.tcp.link.receive.ServerOkHandler;
import com.quaviro.sled.tcp.link.receive.SingleDeviceHandler;
import com.quaviro.sled.tcp.link.receive.UserOnlineStatusHandler;
import com.quaviro.sled.tcp.link.receive.UserWorkStatusHandler;
import com.quaviro.sled.tcp.link.send.EnsureSuccessSendPackage;
import com.quaviro.sled.tcp.link.send.LogoutSendPackage;
import com.quaviro.sled.tcp.link.send.MessageReadedSendPackage;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.link.send.ReceiveReceiptSendPackage;
import com.quaviro.sled.tcp.link.send.SocketVerifySendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method.Action;
import com.quaviro.sled.util.Method.Action1;
import com.quaviro.sled.util.Method.ActionE;
import com.quaviro.sled.util.Method.Func1;
import com.quaviro.sled.util.Method.Func2;
import com.quaviro.sled.util.ParcelableUtil;
import com.quaviro.sled.util.RandomGUID;
import com.quaviro.sled.util.SerializeUtil;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import me.touko.okhttp3.RetryRequestInterceptor;

/**
 * Extends MessageClient with login-bound behaviour and exposes connection state, the encryptor and
 * receipts through ILinkMessageClient.
 */
public class LinkMessageClient extends MessageClient implements ILinkMessageClient<SendPackage> {

    /**
     * Built once in the constructor. When null, doConnectCore skips encryptor init and
     * sendDMessage sends content without encrypting it.
     */
    protected IMessageEncryptor messageEncryptor;
    /**
     * Recomputed on every socket verification from the per-user login-flag preferences.
     */
    protected boolean isFirstLogin;
    /**
     * Lazily filled by getServerUri. onError may replace it with another server so that the next
     * connection uses that one.
     */
    protected String currentServerUri;
    /**
     * Time of the last token refresh request, used by updateToken to space out refreshes. Starts
     * at 0, so the first call never waits.
     */
    protected long lastUpdateTokenTime;

    protected IAuthApi authApi = ModuleApiManager.getAuthApi();

    /**
     * The coarse state reported to the UI. changeState and serverOk set it, and every change sends
     * a local broadcast.
     */
    protected ConnectionState connectionState = ConnectionState.UnConnect;


    /**
     * The encryptor is created here, so the compile-time setting read in createMessageEncryptor is
     * fixed for the life of the client.
     */
    public LinkMessageClient() {
        super();
        messageEncryptor = createMessageEncryptor();
    }

    /**
     * Replays stored work before the base start runs. Read instructions go first, then retryable
     * messages, then persisted packages. All three share one try, so an exception in an early step
     * skips the later ones, but super.start still runs.
     */
    @Override
    public synchronized void start() {
        try {
            // Sends the delete-after-read instructions kept in the database through the
            // message-center module, before the plain read instructions are listed and sent.
            ModuleApiManager.getMsgCenterApi().sendDeleteAfterReadMessageReadedInstructFromDb();
            List<MessageReadedInstructModel> messageReadedInstructModelList = MessageReadedInstructModel.listForSend();
            for (MessageReadedInstructModel messageReadedInstructModel : messageReadedInstructModelList) {
                sendMessageReadedInstruct(messageReadedInstructModel);
            }
            sendNeedRetryMessages();
            resendEnsureSuccessPackage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.start();
    }

    /**
     * Adds handler classes keyed by the received package's type byte, on top of the base mapping.
     * A key that is already present in the base map is replaced by the entry put here.
     */
    @Override
    protected void initHandlerMap() {
        super.initHandlerMap();
        handlerClassMap.put((byte) -55, SingleDeviceHandler.class);
        handlerClassMap.put((byte) -56, ServerOkHandler.class);
        handlerClassMap.put((byte) 14, MessageReadedHandler.class);
        handlerClassMap.put((byte) 19, MessageReadedReceiptHandler.class);
        handlerClassMap.put((byte) 23, UserWorkStatusHandler.class);
        handlerClassMap.put((byte) 25, UserOnlineStatusHandler.class);
        handlerClassMap.put((byte) 106, DeleteConversationReplyHandler.class);
    }



    /**
     * Builds the login package for a new connection. If the stored access token is empty, it
     * refreshes it first, and updateToken throws when the refresh fails, which aborts the verify.
     */
    @Override
    SendPackage generateSocketVerifySendPackage() throws Exception {
        SharedPrefManager sharedPrefManager = SharedPrefManager.getInstance(BaseApplication.Instance);
        if(sharedPrefManager.isEmptyAccessToken())
            updateToken();

        DUserModel currUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

        String accessToken = sharedPrefManager.getAccessToken().token;
        LogPrint.debug("TCP","user:"+currUserModel.getName());
        String deviceToken = null;
        String deviceOs = null;
        String deviceOsVersion = null;
        // Push token and OS details are sent only when a push manager exists and push
        // notifications are enabled. Otherwise all three stay null.
        if(CMBaseApplication.pushManager != null && CMBaseApplication.pushManager.isPushNotification()) {
            deviceToken = SharedPrefManager.getInstance(CMBaseApplication.Instance).getPushId();
            deviceOs = CMBaseApplication.pushManager.getDeviceOs();
            deviceOsVersion = CMBaseApplication.pushManager.getDeviceOsVersion();
        }

        // Reset first so that a flag from an earlier verify cannot carry over. The preferences
        // file name is "LoginFlag_" plus the user id, so each user has a separate flag.
        isFirstLogin = false;
        SharedPreferences sp = CMBaseApplication.Instance.getSharedPreferences("LoginFlag_"+ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), Context.MODE_PRIVATE);
        //读取登录标记，判断是否首次登录
        if(sp.contains("loginFlag")){
            String loginFlag = sp.getString("loginFlag",null);
            if(loginFlag.contains("firstLogin") || loginFlag.contains("firstActive")){
                isFirstLogin = true;
            }
        }
        // The APNS force-login flag sent here stays set until receiveOffLineMsgEnd clears it after
        // the offline messages arrive.
        return new SocketVerifySendPackage(currUserModel.getUserId(), accessToken, deviceToken, deviceOs, deviceOsVersion, SharedPrefManager.getInstance(BaseApplication.Instance).getIsApnsForceLogin(), isFirstLogin,
                ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance));
    }

    /**
     * Runs once per client loop. On logout or a user switch, it sends a logout package if
     * connected and moves to Stop before the base step runs. If the send queue is empty
     * afterwards, the state becomes UnConnect.
     */
    @Override
    protected void doOnce() throws Exception {
        try {
            if(!authApi.isLogin()){
                if(getClientState() == Client.State.Connected){
                    outStreamWrite(new LogoutSendPackage());
                }
                changeState(Client.State.Stop);
            }
            // The first pass only records the current user id. Later passes compare against it,
            // and a different id forces a logout and Stop, then stores the new id.
            if(TextUtils.isEmpty(curUserId)) {
                curUserId = authApi.getLoginInfo().getUserId();
            } else {
                String userId = authApi.getLoginInfo().getUserId();
                if(!curUserId.equals(userId)) {
                    if(getClientState() == Client.State.Connected){
                        outStreamWrite(new LogoutSendPackage());
                    }
                    changeState(Client.State.Stop);
                    curUserId = userId;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.doOnce();
        // Checked under the pkgList lock, because other methods in this class remove packages from
        // the queue while holding the same lock.
        synchronized(pkgList) {
            if(pkgList.size() == 0)
                changeState(Client.State.UnConnect);
        }
    }

    /**
     * Connecting is skipped entirely while no user is logged in.
     */
    @Override
    protected void doConnect() throws Exception {
        if(!authApi.isLogin())
            return;
        super.doConnect();
    }

    /**
     * Reads the configured TCP URI only when none is cached. A URI switched in by onError
     * therefore stays in use until it is replaced again.
     */
    @Override
    protected String getServerUri() {
        if(TextUtils.isEmpty(currentServerUri))
            currentServerUri = ServerConfigManager.getServerConfigModel().getEmbTcpUri();
        return currentServerUri;
    }



    /**
     * Maps the base client states onto ConnectionState. UnConnect and Stop both become UnConnect,
     * and Connecting maps directly. Connected leaves connectionState alone, because only serverOk
     * sets ServerOk.
     */
    @Override
    protected void changeState(Client.State state) {
        super.changeState(state);
        if(state == Client.State.UnConnect || state == Client.State.Stop) {
            //未连接和停止状态都视为未连接
            changeConnectionState(ConnectionState.UnConnect);

        }
        else if(state == Client.State.Connecting) {
            changeConnectionState(ConnectionState.Connecting);
        }
        else if(state == Client.State.Connected) {
            // Once the socket is connected, the retry interceptor is triggered so that queued HTTP
            // requests are tried again.
            RetryRequestInterceptor.getInstance().retryTrigger();
        }
    }

    /**
     * Stores the status on the model and posts a send-result event with its DMessageModel copy.
     * The cast requires a MessageModel, and any other subtype throws ClassCastException.
     */
    @Override
    public void sendedResult(BaseMessageModel msg, int sendState) {
        msg.setSendStatus(sendState);
        MessageSendResultEvent messageSendResultEvent = new MessageSendResultEvent();
        messageSendResultEvent.setMsg(((MessageModel)msg).toDModel());
        BGEventBus.getInstance().getEventBus().post(messageSendResultEvent);
    }

    /**
     * The base handling runs first, and only then is the new-message event posted with a
     * DMessageModel copy. An exception from super therefore means no event is posted.
     */
    @Override
    public void receiveMessage(final BaseMessageModel tmpMsg) throws Exception {

        MessageModel msg = (MessageModel)tmpMsg;

        super.receiveMessage(msg);

        final DMessageModel dmsg = msg.toDModel();

        //触发通知事件
        ReceiveNewMessageEvent receiveNewMessageEvent = new ReceiveNewMessageEvent();
        receiveNewMessageEvent.setMsg(dmsg);
        BGEventBus.getInstance().getEventBus().post(receiveNewMessageEvent);

    }

    /**
     * Throws for any package that arrives after logout, so the base handling never sees it.
     */
    @Override
    protected void receivePackage(ReceivePackage pkg) {
        if(!authApi.isLogin())
            throw new RuntimeException("logout out!");
        super.receivePackage(pkg);
    }

    @Override
    public BaseMessageModel createMsgModel(String talkCompany, String talkId, String talkName, int talkType, int msgType, String content) {
        return createMsgModelStatic(talkCompany, talkId, talkName, talkType, msgType, content);
    }

    @Override
    public BaseMessageModel cloneMsgModel(BaseMessageModel sourceModel) {
        return cloneMsgModelStatic(sourceModel);
    }

    /**
     * Copies the model by marshalling it to a Parcel byte array and rebuilding it with
     * MessageModel.CREATOR, so the result is always a MessageModel.
     */
    public static BaseMessageModel cloneMsgModelStatic(BaseMessageModel sourceModel)  {
        //通过序列化拷贝一个新对象
        byte[] bs = ParcelableUtil.marshall(sourceModel);
        return ParcelableUtil.unmarshall(bs, MessageModel.CREATOR);
    }

    /**
     * Copies through SerializeUtil and rethrows any checked failure as a RuntimeException, so
     * callers get no checked exception.
     */
    public static DMessageModel cloneMsgModelStatic(DMessageModel msg)  {
        //通过序列化拷贝一个新对象
        try {
            return SerializeUtil.clone(msg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a local, already successful and read control message that tells the user the target
     * is unregistered. It copies the recipient and talk fields from the source and uses the
     * current user as sender.
     */
    @Override
    public BaseMessageModel generateUnregistMsg(BaseMessageModel srcMsg) {
        String content = UITools.getLocaleTextResource(R.string._str_target_user_unregist);
        MessageModel msgCtr = new MessageModel();
        RandomGUID                randomGUID = new RandomGUID();
        msgCtr.setMsgId(randomGUID.valueAfterMD5);
        // The send time is one millisecond after the source message's send time. For example, a
        // source at 1000 gives 1001.
        msgCtr.setSendTime(srcMsg.getSendTime() + 1);
        msgCtr.setCreatedTime(System.currentTimeMillis());
        msgCtr.setIsReceived(0);
        msgCtr.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SUCCESS);
        msgCtr.setIsRead(1);
        msgCtr.setFromId(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getUserId());
        msgCtr.setFromName(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        msgCtr.setFromType(1);
        msgCtr.setFromCompany(SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode());
        msgCtr.setToId(srcMsg.getToId());
        msgCtr.setToName(srcMsg.getToName());
        msgCtr.setToCompany(srcMsg.getToCompany());
        msgCtr.setToType(1);
        msgCtr.setTalkWithId(srcMsg.getTalkWithId());
        msgCtr.setTalkWithName(srcMsg.getTalkWithName());
        msgCtr.setTalkWithType(BaseMessageModel.TALK_WITH_TYPE_PRIVATE);
        msgCtr.setTalkWithCompany(srcMsg.getTalkWithCompany());
        msgCtr.setContent(content);
        msgCtr.setKeyword(content);
        msgCtr.setMsgType(BaseMessageModel.MSG_TYPE_CTRL);
        msgCtr.setIsReadOnScreen(BaseMessageModel.IS_READ_ON_SCREEN_READED);
        return msgCtr;
    }

    /**
     * Invisible messages are ignored. For visible ones, a local broadcast carries the message id
     * and the talk type and id to listeners.
     */
    @Override
    public void offLine(BaseMessageModel srcMsg) {
        if(!srcMsg.getIsVisible())
            return;
        Intent intent = new Intent(CommonStatic.ACTION_CHAT_TARGET_OFF_LINE);
        intent.putExtra("msgId", srcMsg.getMsgId());
        intent.putExtra("talkWithType", srcMsg.getTalkWithType());
        intent.putExtra("talkWithId", srcMsg.getTalkWithId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * The encryptor is initialised before every base connection attempt, so each new connection
     * starts with a freshly initialised encryptor.
     */
    @Override
    protected void doConnectCore() throws Exception {
        if(messageEncryptor != null)
            messageEncryptor.init();
        super.doConnectCore();
    }

    /**
     * Clears the APNS force-login flag once the offline batch ends, so later verifies send false.
     */
    @Override
    public void receiveOffLineMsgEnd() {
        super.receiveOffLineMsgEnd();
        SharedPrefManager.getInstance(BaseApplication.Instance).setIsApnsForceLogin(false);
    }

    /**
     * Refreshes the access token over HTTP and throws if the refresh reports failure. Callers such
     * as generateSocketVerifySendPackage then abort.
     */
    @Override
    public void updateToken() throws Exception {
        long timeNow = System.currentTimeMillis();
        // Waits only when the last refresh was under 8000 ms ago, and sleeps for the time elapsed
        // since then. For example, a refresh 3000 ms ago gives a 3000 ms sleep, while one 9000 ms
        // ago gives none.
        if(timeNow - lastUpdateTokenTime < 8000)
            Thread.sleep(timeNow - lastUpdateTokenTime);
        lastUpdateTokenTime = System.currentTimeMillis() ;
        boolean isUpdateTokenSuccess = HttpRequestClient.updateToken();
        if(!isUpdateTokenSuccess) {
            throw new Exception("message client:update token fail!");
        }
    }

    @Override
    public BaseMessageModel parseJsonToMessage(String jsonString) throws Exception {
        return MessageModel.parseJsonToMessage(jsonString);
    }

    /**
     * Stores the PC online flag in user settings and then broadcasts the change locally.
     */
    @Override
    public void setPcOnline(boolean val) {
        UserSettingUtil.setPcOnline(val);
        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_PC_ONLINE_CHANGED));
    }


    //region ILinkMessageClient 接口实现
    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public IMessageEncryptor getMessageEncryptor() {
        return messageEncryptor;
    }

    /**
     * Writes the receipt directly with outStreamWrite instead of going through sendPackage.
     */
    @Override
    public void sendMessageReply(String msgId) {
        SendPackage pkg = new ReceiveReceiptSendPackage(msgId);
        outStreamWrite(pkg);
    }
    //endregion

    public void changeConnectionState(ConnectionState state) {
        // Every call broadcasts, even when the state is unchanged, and listeners must read
        // getConnectionState to learn the new value.
        connectionState = state;
        Intent intent = new Intent(CommonStatic.ACTION_APNS_CONNECT_CHANGED);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Marks the connection ServerOk only after the base handling of the server-ok signal.
     */
    @Override
    public void serverOk() {
        super.serverOk();
        changeConnectionState(ConnectionState.ServerOk);
    }

    /**
     * Builds an outgoing message from the logged-in user with a new MD5 GUID id, the current time
     * and sending status. The to-fields and talk-with fields are filled from the same arguments.
     */
    public static MessageModel createMsgModelStatic(String talkCompany, String talkId, String talkName, int talkType, int msgType)  {
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        MessageModel msg   = new MessageModel();
        RandomGUID                randomGUID = new RandomGUID();
        msg.setMsgId(randomGUID.valueAfterMD5);
        msg.setSendTime(System.currentTimeMillis());
        msg.setCreatedTime(System.currentTimeMillis());
        msg.setIsReceived(0);
        msg.setSendStatus(BaseMessageModel.MSG_SEND_STATUS_SENDING);
        msg.setIsRead(1);

        msg.setFromCompany(self.getECode());
        msg.setFromId(self.getUserId());
        msg.setFromType(1);
        // In group chats, the sender name comes from DGroupUserRelationModel.getNickName, which is
        // given the user's own name as the fallback argument.
        if (talkType == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            msg.setFromName(DGroupUserRelationModel.getNickName(talkId,self.getUserId(),self.getName()));
        } else {
            msg.setFromName(self.getName());
        }

        msg.setToCompany(talkCompany);
        msg.setToId(talkId);
        msg.setToName(talkName);
        msg.setToType(talkType);

        msg.setTalkWithCompany(talkCompany);
        msg.setTalkWithId(talkId);
        msg.setTalkWithName(talkName);
        msg.setTalkWithType(talkType);

        msg.setMsgType(msgType);
        msg.setCountUnread(true);
        msg.initVisible();
        return msg;

    }

    /**
     * Adds the content and a keyword generated for the current user to the base model.
     * createMsgModel and revokeMessage build their messages through this method.
     */
    public static MessageModel createMsgModelStatic(String talkCompany, String talkId, String talkName, int talkType, int msgType, String content){
        MessageModel msg = createMsgModelStatic(talkCompany,talkId,talkName,talkType,msgType);
        msg.setContent(content);
        msg.setKeyword(BaseMessageModel.generateKeyword(msg,ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));
        return msg;
    }

    /**
     * Logs the error when network logging is compiled in, may switch servers, and then always
     * passes the error to the base handler. A failure inside the switching step is printed and
     * swallowed.
     */
    @Override
    protected void onError(Throwable e) {
        if(ATCompileUtil.LOG_NETWORK_ERROR)
            LogNetworkInfo.log(e, currentServerUri);
        try {
            // Only errors that SwitchServerInterceptor accepts trigger a switch. An empty
            // alternative keeps the current URI.
            if (SwitchServerInterceptor.isTrySwitchThrowable(e)) {
                String otherUri = SwitchServerInterceptor.trySwitchServer(currentServerUri);
                if (!TextUtils.isEmpty(otherUri)) {
                    currentServerUri = otherUri;
                }
            }
        } catch (Throwable e2){
            e2.printStackTrace();
        }

        super.onError(e);
    }

    /**
     * Queues a read instruction that is never dropped after a number of tries. Removal happens in
     * receiveMessageReadedInstructReceipt when the matching receipt arrives.
     */
    @Override
    public void sendMessageReadedInstruct(MessageReadedInstructModel messageReadedInstructModel) {
        try {
            MessageReadedSendPackage sendPackage = new MessageReadedSendPackage(this, messageReadedInstructModel) {
                @Override
                protected void success() {
                    super.success();
                    // Runs only when the instruction targets another user. It re-saves each local
                    // message whose id appears in the comma-separated list. For example, "a,b"
                    // loads and saves a and b and skips any id that isn't found.
                    if(!TextUtils.isEmpty(messageReadedInstructModel.getMsgSendToId()) && !messageReadedInstructModel.getMsgSendToId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())){
                        if(TextUtils.isEmpty(messageReadedInstructModel.getReadMsgIds()))
                            return;
                        String[] msgIds = messageReadedInstructModel.getReadMsgIds().split(",");
                        for(String msgId : msgIds) {
                            DMessageModel msg = DMessageModel.getById(msgId);
                            if(msg != null) {
                                msg.save();
                            }
                        }
                    }
                }
            };
            sendPackage.setMaxTryCount(Integer.MAX_VALUE);
            sendPackage(sendPackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh send package for each stored message that needs a retry. A failure on one
     * message is printed, and the loop moves on to the next.
     */
    public void sendNeedRetryMessages() {
        for (DMessageModel needRetryMessage : DMessageModel.getNeedRetryMessages()) {
            try {
                sendPackage(new MessageSendPackage(needRetryMessage.toAAModel()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores each persisted package from its Base64 serialized form and queues it again.
     */
    public void resendEnsureSuccessPackage() {
        for (DSendPackage dbModel : DSendPackage.getList()) {
            try {
                SendPackage sendPackage = (SendPackage) SerializeUtil.objectFromBase64(dbModel.getPackageModel());
                sendPackage(sendPackage);
            } catch (Throwable e) {
                e.printStackTrace();
                // A row that can't be restored or sent is deleted, so it is not tried again on the
                // next start.
                dbModel.delete();
            }
        }
    }

    /**
     * Marks the instruction as sent in storage, then removes the first queued read package whose
     * instruction has this message id. Any later duplicates stay in the queue.
     */
    public void receiveMessageReadedInstructReceipt(String msgId) {
        MessageReadedInstructModel.sended(msgId);
        synchronized (pkgList) {
            Iterator<SendPackage> iterator = pkgList.iterator();
            while(iterator.hasNext()) {
                SendPackage tmpPkg = iterator.next();
                if(!(tmpPkg instanceof MessageReadedSendPackage))
                    continue;
                MessageReadedSendPackage readedSendPackage = (MessageReadedSendPackage) tmpPkg;
                MessageReadedInstructModel readedInstructModel = readedSendPackage.getMessageReadedInstructModel();
                if(readedInstructModel.getMsgId().equals(msgId)){
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Sends a DMessageModel in stages. The content is prepared on a new thread if it is not ready
     * yet, then optionally encrypted, offered to the interceptors, and finally handed to the base
     * sendMessage. Failures at any stage mark the message failed and call the fail callback with
     * null.
     */
    @Override
    public void sendDMessage(final DMessageModel msg, final Action1<MessageReceiptModel> cbSuccess, final Action1<MessageReceiptModel> cbFail) {

        final MessageContent messageContent = msg.getMessageContent();

        // Both wrappers notify the message content before calling the caller's callbacks, and
        // either caller callback may be null.
        final Action1<MessageReceiptModel> successCallbackWrapper = new Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p) {
                messageContent.onMessageSendSuccess();
                if(cbSuccess != null)
                    cbSuccess.invoke(p);
            }
        };
        final Action1<MessageReceiptModel> failCallbackWrapper = new Action1<MessageReceiptModel>() {
            @Override
            public void invoke(MessageReceiptModel p) {
                messageContent.onMessageSendFail();
                if(cbFail != null)
                    cbFail.invoke(p);
                // A null receipt means a local failure. The caller has already been notified, so
                // no error toast is shown.
                if(p == null)
                    return;

                // For this error code, the wrapper shows a localized toast and asks the contact
                // module to refresh the user count for the talk-with id. Other codes that come
                // with non-empty content show that content as the toast.
                if ("80000001".equals(p.getErrorCode())) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.number_of_people_in_the_department_exceeds_s_unable_to_initiate_chat), Toast.LENGTH_SHORT);
                    //强制进行刷新用户群成员个数
                    ModuleApiManager.getContactApi().requestUserCount(msg.getTalkWithId(), null);
                } else if ("80000002".equals(p.getErrorCode())) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.send_failed_the_other_party_has_rejected_your_message), Toast.LENGTH_SHORT);
                } else if (!TextUtils.isEmpty(p.getErrorCode()) && !TextUtils.isEmpty(p.getContent())) {
                    BaseApplication.Instance.postToast(p.getContent(),Toast.LENGTH_SHORT);
                }
            }
        };

        final Action1<DMessageModel> sendAction = new Action1<DMessageModel>() {
            @Override
            public void invoke(DMessageModel msg) {
                try {
                    // Encryption runs only when an encryptor exists. The encrypted text is stored
                    // on the model next to the plain content before sending.
                    if(messageEncryptor != null) {
                        MessageContent messageContent = msg.getMessageContent();
                        String encryptedContent = messageContent.encrypt();
                        msg.setEncryptedContent(encryptedContent);
                    }

                    // An interceptor that takes over must later call this with null to continue
                    // the send, or with a throwable to fail it. The throwable is rethrown here so
                    // that it reaches the same failure path.
                    final Action1<Throwable> callback = new Action1<Throwable>() {
                        @Override
                        public void invoke(Throwable throwable) {
                            try {
                                if(throwable != null) throw throwable;
                                LinkMessageClient.super.sendMessage(msg.toAAModel(), successCallbackWrapper, failCallbackWrapper);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                sendedResult(msg.toAAModel(), BaseMessageModel.MSG_SEND_STATUS_FAIL);
                                if(failCallbackWrapper != null)
                                    failCallbackWrapper.invoke(null);
                            }
                        }
                    };

                    boolean isIntercepted = false;
                    // Interceptors run in registration order, and the first one that returns true
                    // stops the loop and owns the callback.
                    for(Func2<DMessageModel, Action1<Throwable>, Boolean> sendMsgInterceptor : sendMsgInterceptors) {
                        isIntercepted = sendMsgInterceptor.invoke(msg, callback);
                        if(isIntercepted)
                            break;
                    }
                    // With no interceptor taking the message, the send continues at once on the
                    // current thread.
                    if(!isIntercepted) {
                        callback.invoke(null);
                    }
                } catch (Throwable e){
                    e.printStackTrace();
                    sendedResult(msg.toAAModel(), BaseMessageModel.MSG_SEND_STATUS_FAIL);
                    if(failCallbackWrapper != null)
                        failCallbackWrapper.invoke(null);
                }
            }
        };

        // Prepared content is sent on the caller's thread. Otherwise doPrepare and the send run on
        // a new thread, and errors there report the failure status.
        if(messageContent.isPrepareSend())
            sendAction.invoke(msg);
        else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        messageContent.doPrepare();
                        sendAction.invoke(msg);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        try {
                            sendedResult(msg.toAAModel(), BaseMessageModel.MSG_SEND_STATUS_FAIL);
                            if(failCallbackWrapper != null)
                                failCallbackWrapper.invoke(null);
                        } catch (Throwable e2){
                            e2.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /***
     * 从待发送队列中移除指定消息的发送包
     */
    @Override
    public void deleteMessage(final String msgId) {
        // Removes every queued MessageSendPackage whose model has this id, not only the first
        // match. Packages that have already been written are not affected.
        try {
            final ActionE action = new ActionE() {
                @Override
                public void invoke() throws Exception {
                    synchronized (pkgList) {
                        Iterator<SendPackage> iterator = pkgList.iterator();
                        while(iterator.hasNext()) {
                            SendPackage sendPackage = iterator.next();
                            if(!(sendPackage instanceof MessageSendPackage))
                                continue;
                            MessageSendPackage messageSendPackage = (MessageSendPackage)sendPackage;
                            BaseMessageModel msg = messageSendPackage.getMsgModel();
                            if(msg.getMsgId().equals(msgId)) {
                                iterator.remove();
                            }
                        }
                    }
                }
            };
            // On the main thread, the locked scan runs on the RxJava computation scheduler, and
            // its result and errors go to empty consumers. On other threads, it runs inline.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        try {
                            action.invoke();
                            emitter.onComplete();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(Schedulers.computation()).subscribe(
                new EmptyNextAction(),
                new EmptyThrowableAction());
            } else {
                action.invoke();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates straight to the base implementation. sendDMessage reaches the base version through
     * LinkMessageClient.super.
     */
    @Override
    public void sendMessage(BaseMessageModel msg, Action1<MessageReceiptModel> cbSuccess, Action1<MessageReceiptModel> cbFail) {
        super.sendMessage(msg, cbSuccess, cbFail);
    }

    /**
     * Only the Stop state counts as stopped. UnConnect does not.
     */
    @Override
    public boolean isStopped() {
        return getClientState() == Client.State.Stop;
    }

    /**
     * Sends an invisible revoke message whose JSON content holds the original message id. The
     * outcome reaches the callbacks on a new thread once the package's success step runs.
     */
    @Override
    public void revokeMessage(BaseMessageModel msg, final Action cbSuccess, final Action1<String> cbFail) {
        try{
            String toCompany;
            String toId;
            String toName;
            // Group and org revokes go to the conversation itself. Any other talk type goes to the
            // original message's sender fields.
            if(msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP || msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_ORG) {
                toCompany = msg.getTalkWithCompany();
                toId = msg.getTalkWithId();
                toName = msg.getTalkWithName();
            }
            else {
                toCompany = msg.getFromCompany();
                toId = msg.getFromId();
                toName = msg.getFromName();
            }
            JsonObject content= new JsonObject();
            content.addProperty("msgId", msg.getMsgId());
            // The message type is fixed at 67 for every revoke.
            final BaseMessageModel revokeMsg = createMsgModel(toCompany, toId, toName, msg.getTalkWithType(), 67, content.toString());
            revokeMsg.setIsVisible(false);
            revokeMsg.setHint4OldClient(false);
            SendPackage pkg = new MessageSendPackage(revokeMsg) {
                @Override
                protected void success() {
                    super.success();
                    if(cbSuccess != null || cbFail != null) {
                        new Thread(){
                            @Override
                            public void run() {
                                // A missing receipt fails with a localized error text, and a
                                // receipt that reports no success fails with its content. Only a
                                // successful receipt calls cbSuccess.
                                if(receiptModel == null || !receiptModel.isSuccess()) {
                                    String errorMsg;
                                    if(receiptModel == null) {
                                        errorMsg = UITools.getLocaleTextResource(R.string.unknown_error_msg_receipt_empty);
                                    } else {
                                        errorMsg = receiptModel.getContent();
                                    }
                                    if(cbFail != null)
                                        cbFail.invoke(errorMsg);
                                    return;
                                }
                                if(cbSuccess != null)
                                    cbSuccess.invoke();
                            }
                        }.start();
                    }
                }
            };
            sendPackage(pkg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the Islab encryptor only when the compile-time setting equals "islab". Any other
     * value yields null, which turns encryption off.
     */
    public IMessageEncryptor createMessageEncryptor() {
        if ("islab".equals(ATCompileUtil.ATMessageCenter.MESSAGE_ENCRYPTOR)) {
            return new MessageEncryptorIslab();
        }
        return null;
    }

    /**
     * Persists the package before sending it, so resendEnsureSuccessPackage can queue it again at
     * the next start until removeAfterReply deletes it. Any failure is printed, and the package
     * may then be neither saved nor sent.
     */
    @Override
    public void sendEnsureSuccessPackage(EnsureSuccessSendPackage pkg) {
        try {
            DSendPackage sendPackage = new DSendPackage();
            sendPackage.setId(pkg.getId());
            sendPackage.setCreateTime(new Date());
            // The whole package object is serialized to Base64. Its class must therefore be
            // serializable, and so must every field it holds.
            sendPackage.setPackageModel(SerializeUtil.objectToBase64(pkg));
            sendPackage.save();
            sendPackage(pkg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every queued package the test accepts. A null or false result keeps the package.
     */
    public void removeAfterReply(Func1<SendPackage, Boolean> test) {
        synchronized (pkgList) {
            Iterator<SendPackage> iterator = pkgList.iterator();
            while(iterator.hasNext()) {
                SendPackage pkg = iterator.next();
                if(Boolean.TRUE.equals(test.invoke(pkg))) {
                    iterator.remove();
                    // Ensure-success packages also have their stored row deleted by id, so a
                    // confirmed package is not resent on the next start.
                    if(pkg instanceof EnsureSuccessSendPackage) {
                        EnsureSuccessSendPackage ensureSuccessSendPackage = (EnsureSuccessSendPackage) pkg;
                        DSendPackage.delete(ensureSuccessSendPackage.getId());
                    }
                }
            }
        }
    }

    /**
     * Static, so the interceptors are shared by every client instance and stay registered for the
     * life of the process. No removal method exists in this class.
     */
    protected static List<Func2<DMessageModel, Action1<Throwable>, Boolean>> sendMsgInterceptors = new ArrayList<>();
    /**
     * Appends to the end of the list, so interceptors registered earlier are asked first in
     * sendDMessage.
     */
    public static void registSendMsgInterceptor(Func2<DMessageModel, Action1<Throwable>, Boolean> action) {
        sendMsgInterceptors.add(action);
    }

}
