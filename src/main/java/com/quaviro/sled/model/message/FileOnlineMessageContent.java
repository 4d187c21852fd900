/*
 * Models a file message served straight from the sending device rather than uploaded to storage.
 * For a CMD_WAITTING offer, doPrepare records this device's file-server address and the file's
 * absolute path, and getDownloadUrl builds the receiver's URL from them. After the offer is sent,
 * a 5-second timer reloads the stored message and reads flags from its local extra info. If the
 * transfer is neither ended nor ready, the file is re-sent as an ordinary file message and the
 * peer gets a CMD_SENDER_CANCEL. If it is ready, a further 55-second check does the same unless
 * the transfer ended or the download started. Control commands travel as hidden messages that
 * carry cmd and the source message id.
 */
package com.quaviro.sled.model.message;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.p2p.FileServer;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.IPAddressUtil;
import com.quaviro.json.JsonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 实时文件消息
 */
public class FileOnlineMessageContent extends FileStorageMessageContent {

    @Expose
    @SerializedName("host")
    protected String rootUri;

    /**
     * Absolute path of the file on the sending device, set in doPrepare and sent to the peer
     * inside the content JSON.
     */
    @Expose
    @SerializedName("file_path")
    protected String filePath;

    /**
     * On control messages built by sendCmdMessage, this is the msgId of the file message the
     * command refers to.
     */
    @Expose
    @SerializedName("source_msg_id")
    protected String sourceMsgId;

    public enum FileStatus {
        INIT,
        OK,
        FAIL
    }
    protected FileStatus fileStatus = FileStatus.INIT;

    /**
     * Codes carried in cmd. Only CMD_WAITTING messages are prepared and watched by the fallback
     * timers; sendCmdMessage sends a code as a hidden control message.
     */
    public static final int CMD_WAITTING = 1;
    public static final int CMD_SENDER_CANCEL = 2;
    public static final int CMD_RECEIVER_CANCEL = 3;
    public static final int CMD_CHANGE_TO_OFFLINE = 4; //转离线文件传输，实际上是转成本地文件传输消息再发给对方
    public static final int CMD_READY = 7;

    @Expose
    protected int cmd;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getRootUri() {
        return rootUri;
    }

    public void setRootUri(String rootUri) {
        this.rootUri = rootUri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSourceMsgId() {
        return sourceMsgId;
    }

    public void setSourceMsgId(String sourceMsgId) {
        this.sourceMsgId = sourceMsgId;
    }

    public FileOnlineMessageContent() {
        super();
    }

    public FileOnlineMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    /**
     * Any message whose cmd is not CMD_WAITTING needs no preparation. A waiting one counts as
     * prepared only when the local IP is non-empty and equals rootUri; otherwise it returns false.
     */
    @Override
    public boolean isPrepareSend() {
        if(getCmd() != CMD_WAITTING)
            return true;
        String localHost = IPAddressUtil.getLocalIp();
        if(TextUtils.isEmpty(localHost))
            return false;
        else
            return localHost.equals(rootUri);
    }

    @Override
    public void doPrepare() throws Throwable {
        if(getCmd() != CMD_WAITTING)
            return;
        String localHost = IPAddressUtil.getLocalIp();
        setRootUri(String.format("http://%s:%s", localHost, FileServer.PORT));
        this.filePath = this.getSendFile().getAbsolutePath();
        // The content must be written into the entity before update() persists it; reversing the
        // two would store the old content string.
        msgEntity.refreshByMessageContent(this);
        msgEntity.update();
    }

    /**
     * Ignores the inherited download_url field and always derives the URL from host, path and
     * msgId.
     */
    @Override
    public String getDownloadUrl() {
        return FileServer.makeDownloadUrl(getRootUri(), getFilePath(), msgEntity.getMsgId(), null);
    }

    /**
     * Only INIT is re-checked, and it becomes OK once the file from getFile() exists; OK and FAIL
     * are returned unchanged.
     */
    public FileStatus getFileStatus() {
        if(fileStatus == FileStatus.INIT && getFile().exists()) {
            fileStatus = FileStatus.OK;
        }
        return fileStatus;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * Creates a new message to the same conversation and casts its content to FileMessageContent.
     * It attaches the same local file, then saves and sends it. It then deletes this message and
     * broadcasts ACTION_DELETED_MSG with the old msgId so listeners can drop it.
     */
    public void changeToOffline() {
        DMessageModel offlineFileMsg = LinkMessageClient.createMsgModelStatic(msgEntity.getTalkWithCompany(), msgEntity.getTalkWithId(), msgEntity.getTalkWithName(), msgEntity.getTalkWithType(), 3).toDModel();
        FileMessageContent fileMessageContent = (FileMessageContent) offlineFileMsg.getMessageContent();
        fileMessageContent.setSendFile(getSendFile());
        offlineFileMsg.refreshByMessageContent();
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(offlineFileMsg);
        msgEntity.delete();
        Intent intent = new Intent(CommonStatic.ACTION_DELETED_MSG);
        intent.putExtra("msgId", msgEntity.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Both values are in seconds: 5 s for the ready flag, then 55 s more for the download to
     * start, so about 60 s in all before the fallback.
     */
    public static final int WAIT_FOR_CHANGE_TO_OFFLINE_READY_TIMEOUT = 5;
    public static final int WAIT_FOR_CHANGE_TO_OFFLINE_END_TIMEOUT = 55;

    /**
     * The control message is retried on failure, not counted as unread, invisible, and not hinted
     * to old clients. sourceMsgId links it back to this message, and the saved message is
     * returned.
     */
    public DMessageModel sendCmdMessage(int cmd) {
        DMessageModel cmdMsg = LinkMessageClient.createMsgModelStatic(msgEntity.getTalkWithCompany(),
                msgEntity.getTalkWithId(), msgEntity.getTalkWithName(), msgEntity.getTalkWithType(),
                25).toDModel();
        cmdMsg.setNeedRetry(true);
        cmdMsg.setCountUnread(false);
        FileOnlineMessageContent messageContent = (FileOnlineMessageContent)cmdMsg.getMessageContent();
        messageContent.setCmd(cmd);
        messageContent.setSourceMsgId(msgEntity.getMsgId());
        cmdMsg.refreshByMessageContent(messageContent);
        cmdMsg.setVisible(false);
        cmdMsg.setHint4OldClient(false);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(cmdMsg);
        return cmdMsg;
    }

    /**
     * Only a successfully sent waiting offer starts the watch; every other cmd just gets the base
     * behaviour.
     */
    @Override
    public void onMessageSendSuccess() {
        super.onMessageSendSuccess();
        if(getCmd() != CMD_WAITTING)
            return;
        Observable.timer(WAIT_FOR_CHANGE_TO_OFFLINE_READY_TIMEOUT, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                try {
                    // A message deleted in the meantime ends the check without fallback.
                    if(!msgEntity.exists())
                        return;
                    // Reloads the stored row so flags written after sending are seen rather than
                    // the in-memory copy.
                    msgEntity.refresh();
                    boolean isEnd = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "isEnd");
                    if(isEnd) return;
                    boolean isReady = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "isReady");
                    if(isReady) {
                        waitForChangeToOfflineEndTimeout();
                        return;
                    }
                    // Neither ended nor ready within 5 s: send the file as an ordinary message
                    // first, then tell the peer the online offer is cancelled.
                    changeToOffline();
                    sendCmdMessage(CMD_SENDER_CANCEL);
                }catch (Throwable e) {
                    // Errors are only printed, so a failed fallback leaves the message as it is
                    // with no retry.
                    e.printStackTrace();
                }
            }
        }, new EmptyThrowableAction());
    }

    /**
     * Second stage, started only when the ready flag was set. After 55 s it falls back unless the
     * transfer ended or the download started.
     */
    protected void waitForChangeToOfflineEndTimeout() {
        Observable.timer(WAIT_FOR_CHANGE_TO_OFFLINE_END_TIMEOUT, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                try {
                    if(!msgEntity.exists())
                        return;
                    msgEntity.refresh();
                    boolean isEnd = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "isEnd");
                    boolean isDownloadStarted = JsonUtil.getBoolean(msgEntity.getLocalExtraInfoSafe(), "isDownloadStarted");
                    if(isEnd || isDownloadStarted)
                        return;
                    changeToOffline();
                    sendCmdMessage(CMD_SENDER_CANCEL);
                }catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, new EmptyThrowableAction());
    }
}
