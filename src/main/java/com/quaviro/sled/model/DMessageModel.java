package com.quaviro.sled.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.model.message.MessageContentFactory;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.StringSelect;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message in the new_message table, the DBFlow twin of the ActiveAndroid MessageModel
 * (toAAModel converts). It does not extend BaseMessageModel: that one is an ActiveAndroid model
 * with int flags and a long send time, this one a DBFlow model with boolean flags and a Date. The
 * type constants are BaseMessageModel's.
 */
public class DMessageModel extends BaseModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    @PrimaryKey
    protected String msgId;
    protected String fromId;
    protected String fromName;
    protected int fromType;
    protected String toId;
    protected String toName;
    protected int toType;
    protected int msgType;
    protected Date sendTime;
    protected String content;
    protected long createdTime;
    protected String talkWithCompany;
    protected String talkWithId;
    protected String talkWithName;
    protected int talkWithType;
    protected boolean isRead;
    protected int sendStatus = BaseMessageModel.MSG_SEND_STATUS_SENDING;
    protected boolean isReceived;
    protected String keyword;
    protected String filePath;
    protected String thumbnailPath;
    protected boolean isVoicePlayed;
    protected int receiptStatus;
    protected String fromCompany;
    protected String toCompany;
    protected boolean isVisible = true;
    protected boolean isCountUnread = true;
    protected boolean isNeedReadReceipt;
    protected boolean isDeleteAfterRead;
    protected String atUserIds;
    protected String toDeviceTypes;
    protected int isReadedOnScreen;
    protected String replyMsgId;
    protected boolean isHint4OldClient = true;
    protected transient JSONObject localExtraInfo;
    protected String encryptedContent;
    protected boolean isReadonly;
    protected boolean isNeedRetry;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getTalkWithCompany() {
        return talkWithCompany;
    }

    public void setTalkWithCompany(String talkWithCompany) {
        this.talkWithCompany = talkWithCompany;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public String getTalkWithName() {
        return talkWithName;
    }

    public void setTalkWithName(String talkWithName) {
        this.talkWithName = talkWithName;
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public void setReceived(boolean isReceived) {
        this.isReceived = isReceived;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isPlayed() {
        return isVoicePlayed;
    }

    public void setPlayed(boolean isVoicePlayed) {
        this.isVoicePlayed = isVoicePlayed;
    }

    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public String getFromCompany() {
        return fromCompany;
    }

    public void setFromCompany(String fromCompany) {
        this.fromCompany = fromCompany;
    }

    public String getToCompany() {
        return toCompany;
    }

    public void setToCompany(String toCompany) {
        this.toCompany = toCompany;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isCountUnread() {
        return isCountUnread;
    }

    public void setCountUnread(boolean isCountUnread) {
        this.isCountUnread = isCountUnread;
    }

    public boolean isNeedReadReceipt() {
        return isNeedReadReceipt;
    }

    public void setNeedReadReceipt(boolean isNeedReadReceipt) {
        this.isNeedReadReceipt = isNeedReadReceipt;
    }

    public boolean isDeleteAfterRead() {
        return isDeleteAfterRead;
    }

    public void setDeleteAfterRead(boolean isDeleteAfterRead) {
        this.isDeleteAfterRead = isDeleteAfterRead;
    }

    public String getAtUserIds() {
        return atUserIds;
    }

    public void setAtUserIds(String atUserIds) {
        this.atUserIds = atUserIds;
    }

    public String getToDeviceTypes() {
        return toDeviceTypes;
    }

    public void setToDeviceTypes(String toDeviceTypes) {
        this.toDeviceTypes = toDeviceTypes;
    }

    public int getIsReadOnScreen() {
        return isReadedOnScreen;
    }

    public void setReadOnScreen(int isReadedOnScreen) {
        this.isReadedOnScreen = isReadedOnScreen;
    }

    public String getReplyMsgId() {
        return replyMsgId;
    }

    public void setReplyMsgId(String replyMsgId) {
        this.replyMsgId = replyMsgId;
    }

    public boolean isHint4OldClient() {
        return isHint4OldClient;
    }

    public void setHint4OldClient(boolean isHint4OldClient) {
        this.isHint4OldClient = isHint4OldClient;
    }

    public JSONObject getLocalExtraInfo() {
        return localExtraInfo;
    }

    public void setLocalExtraInfo(JSONObject localExtraInfo) {
        this.localExtraInfo = localExtraInfo;
    }

    public String getEncryptedContent() {
        return encryptedContent;
    }

    public void setEncryptedContent(String encryptedContent) {
        this.encryptedContent = encryptedContent;
    }

    public boolean isReadOnly() {
        return isReadonly;
    }

    public void setReadOnly(boolean isReadonly) {
        this.isReadonly = isReadonly;
    }

    public boolean isNeedRetry() {
        return isNeedRetry;
    }

    public void setNeedRetry(boolean isNeedRetry) {
        this.isNeedRetry = isNeedRetry;
    }

    /**
     * Not stored: set while a message is parsed or sent.
     */
    protected transient boolean isOffLineMsg;
    protected transient boolean isResend;
    protected transient boolean isAt;
    protected transient boolean notifyIgnorePcOnline;
    protected transient int recReceiptReadedCount = -1;
    protected transient int recReceiptUnreadedCount = -1;
    protected transient MessageContent messageContent;
    protected transient String messageContentSource;

    public boolean isOffLineMsg() {
        return isOffLineMsg;
    }

    public void setOffLineMsg(boolean offLineMsg) {
        isOffLineMsg = offLineMsg;
    }

    public void setResend(boolean resend) {
        isResend = resend;
    }

    public boolean isAt() {
        return isAt;
    }

    public void setAt(boolean at) {
        isAt = at;
    }

    public boolean isNotifyIgnorePcOnline() {
        return notifyIgnorePcOnline;
    }

    /**
     * Read receipts of a group message; -1 until refreshRecReceiptCount has run.
     */
    public int getRecReceiptReadedCount() {
        return recReceiptReadedCount;
    }

    public int getRecReceiptUnreadedCount() {
        return recReceiptUnreadedCount;
    }

    public void refreshRecReceiptCount() {
        recReceiptReadedCount = (int) DReadReceiptMessage.getReadCount(msgId);
        recReceiptUnreadedCount = (int) DReadReceiptMessage.getUnreadCount(msgId);
    }

    public JSONObject getLocalExtraInfoSafe() {
        if (localExtraInfo == null)
            localExtraInfo = new JSONObject();
        return localExtraInfo;
    }

    /**
     * The typed content, parsed again whenever the content string has changed.
     */
    public MessageContent getMessageContent() {
        if (messageContent == null || !TextUtils.equals(messageContentSource, content)) {
            messageContentSource = content;
            messageContent = MessageContentFactory.parse(this);
        }
        return messageContent;
    }

    /**
     * Takes the content string of a changed typed content, e.g. after its file was uploaded.
     */
    public void refreshByMessageContent(MessageContent messageContent) {
        setContent(messageContent.toContentString());
        this.messageContent = messageContent;
        this.messageContentSource = content;
    }

    /**
     * Takes the content string of the typed content after it was changed in place.
     */
    public void refreshByMessageContent() {
        refreshByMessageContent(getMessageContent());
    }

    public DMessageModel getReplyMsg() {
        return TextUtils.isEmpty(replyMsgId) ? null : getById(replyMsgId);
    }

    public String getSourceDisplayName() {
        return DUserModel.getDisplayName(fromName, fromId);
    }

    protected JSONObject getContentJson() throws JSONException {
        return new JSONObject(content);
    }

    /**
     * A top-level action_param takes priority over the one in contents[0].
     */
    public String getActionParam() {
        try {
            JSONObject contentJson = getContentJson();
            if (contentJson.has("action_param"))
                return contentJson.getString("action_param");
            return contentJson.getJSONArray("contents").getJSONObject(0).getString("action_param");
        } catch (Exception e) {
            return null;
        }
    }

    public int getAppInvokeType() {
        try {
            JSONObject contentJson = getContentJson();
            if (contentJson.has("invokeType"))
                return Integer.valueOf(contentJson.getString("invokeType").trim());
        } catch (Exception e) {
        }
        return -1;
    }

    public String getAppBrief() {
        try {
            return getContentJson().getString("brief");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the conversation: a group or organisation message belongs to its receiver, a private
     * one to the other side of currUserId.
     */
    public void initTalkWith(String currUserId) {
        boolean toConversation = toType == BaseMessageModel.TALK_WITH_TYPE_GROUP || toType == BaseMessageModel.TALK_WITH_TYPE_ORG
                || (currUserId != null && currUserId.equals(fromId));
        if (toConversation) {
            talkWithId = toId;
            talkWithName = toName;
            talkWithCompany = toCompany;
        } else {
            talkWithId = fromId;
            talkWithName = fromName;
            talkWithCompany = fromCompany;
        }
        if (toType == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            talkWithType = BaseMessageModel.TALK_WITH_TYPE_GROUP;
        } else if (toType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) {
            if (fromType == BaseMessageModel.TALK_WITH_TYPE_PRIVATE)
                talkWithType = BaseMessageModel.TALK_WITH_TYPE_PRIVATE;
            else if (fromType == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT)
                talkWithType = BaseMessageModel.TALK_WITH_TYPE_ACCOUNT;
        } else if (toType == BaseMessageModel.TALK_WITH_TYPE_ACCOUNT) {
            talkWithType = BaseMessageModel.TALK_WITH_TYPE_ACCOUNT;
        } else if (toType == BaseMessageModel.TALK_WITH_TYPE_ORG) {
            talkWithType = BaseMessageModel.TALK_WITH_TYPE_ORG;
        }
    }

    /**
     * Prepares a message that arrived for currUserId: conversation, own or received, read state,
     * mention and visibility.
     */
    public void initWithCurrUser(String currUserId) {
        initTalkWith(currUserId);
        boolean isSelf = currUserId != null && currUserId.equals(fromId);
        isReceived = !isSelf;
        if (isSelf)
            isRead = true;
        isAt = !isSelf && !TextUtils.isEmpty(atUserIds) && currUserId != null && atUserIds.contains(currUserId);
        initVisible();
    }

    /**
     * Marks a message of the history (forwarded or synced): read, not counted as unread.
     */
    public void initHistory() {
        isRead = true;
        isCountUnread = false;
        isReadedOnScreen = BaseMessageModel.IS_READ_ON_SCREEN_READED;
    }

    public void changeToReadOnScreen() {
        if (isReadedOnScreen != BaseMessageModel.IS_READ_ON_SCREEN_UNKONW)
            isReadedOnScreen = BaseMessageModel.IS_READ_ON_SCREEN_READED;
    }

    protected void setReadOnScreenWithoutUnkonw(int readOnScreen) {
        if (isReadedOnScreen != BaseMessageModel.IS_READ_ON_SCREEN_UNKONW)
            isReadedOnScreen = readOnScreen;
    }

    /**
     * Hides receipts, cancels, read notices, events, control, schedule and call messages; shared
     * location is shown only when its content has cmd 1 (the rules of BaseMessageModel).
     */
    public void initVisible() {
        isVisible = true;
        switch (msgType) {
            case BaseMessageModel.MSG_TYPE_RPT:
            case BaseMessageModel.MSG_TYPE_CANCEL:
            case BaseMessageModel.MSG_TYPE_READED:
            case BaseMessageModel.MSG_TYPE_EVENT:
            case BaseMessageModel.MSG_TYPE_SCHEDULE:
                isVisible = false;
                break;
            case BaseMessageModel.MSG_TYPE_CTRL:
            case BaseMessageModel.MSG_TYPE_VIDEO_CALL:
            case BaseMessageModel.MSG_TYPE_VOICE_CALL:
                isVisible = false;
                setReadOnScreenWithoutUnkonw(1);
                break;
            case BaseMessageModel.MSG_TYPE_SHAKE:
                setReadOnScreenWithoutUnkonw(1);
                break;
            case BaseMessageModel.MSG_TYPE_SHARED_LOCATION:
                setReadOnScreenWithoutUnkonw(1);
                try {
                    isVisible = getContentJson().optInt("cmd") == 1;
                } catch (Throwable e) {
                    isVisible = false;
                }
                break;
        }
    }

    /**
     * The columns of this message keyed by column name, as the ActiveAndroid twin reads them.
     */
    public JSONObject toJSON() {
        ContentValues values = new ContentValues();
        FlowManager.getModelAdapter(DMessageModel.class).bindToContentValues(values, this);
        JSONObject json = new JSONObject();
        try {
            for (String key : values.keySet())
                json.put(key.replace("`", ""), values.get(key) == null ? JSONObject.NULL : values.get(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public MessageModel toAAModel() {
        MessageModel model = new MessageModel();
        model.loadFromJSONObject(toJSON());
        model.setOffLineMsg(isOffLineMsg);
        model.setResend(isResend);
        return model;
    }

    public static DMessageModel getById(String msgId) {
        if (TextUtils.isEmpty(msgId))
            return null;
        return new Select().from(DMessageModel.class).where(DMessageModel_Table.msg_id.eq(msgId)).querySingle();
    }

    public static boolean isMsgReadOnly(String msgId) {
        DMessageModel msg = getById(msgId);
        return msg != null && msg.isReadOnly();
    }

    /**
     * Visible messages of a conversation, newest first.
     */
    public static Where<DMessageModel> getVisibleQueryOrderBy(String talkWithId) {
        return new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .and(DMessageModel_Table.is_visible.eq(true))
                .orderBy(DMessageModel_Table.send_time, false);
    }

    public static DMessageModel getLastVisibleMsg(String talkWithId) {
        return getVisibleQueryOrderBy(talkWithId).querySingle();
    }

    /**
     * Messages to send again once the link is back, oldest first.
     */
    public static List<DMessageModel> getNeedRetryMessages() {
        return new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.is_need_retry.eq(true))
                .orderBy(DMessageModel_Table.send_time, true).queryList();
    }

    /**
     * Visible messages of one conversation whose keyword matches searchValue, newest first.
     */
    public static Where<DMessageModel> getSearchQuery(int talkWithType, String talkWithId, String searchValue) {
        return new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_type.eq(talkWithType))
                .and(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .and(DMessageModel_Table.is_visible.eq(true))
                .and(DMessageModel_Table.keyword.like(SqlUtils.formatFuzzySearch(searchValue)))
                .orderBy(DMessageModel_Table.send_time, false);
    }

    /**
     * One row per conversation with matching visible messages: talk_with_id, their count and the
     * newest send_time, newest conversation first.
     */
    public static Where<DMessageModel> getSearchQueryGroupby(String searchValue) {
        return new StringSelect("talk_with_id,count(*) as count,max(send_time) as send_time")
                .from(DMessageModel.class)
                .where(DMessageModel_Table.is_visible.eq(true))
                .and(DMessageModel_Table.keyword.like(SqlUtils.formatFuzzySearch(searchValue)))
                .groupBy(DMessageModel_Table.talk_with_id)
                .orderBy(DMessageModel_Table.send_time, false);
    }

    public static void updateSendResult(String msgId, Date sendTime, int sendStatus) {
        DMessageModel msg = getById(msgId);
        if (msg == null)
            return;
        msg.setSendTime(sendTime);
        msg.setSendStatus(sendStatus);
        msg.update();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(localExtraInfo == null ? null : localExtraInfo.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            localExtraInfo = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            localExtraInfo = null;
        }
    }

    /** A shallow copy, for showing a message again with other display state (a reply's quoted message). */
    @Override
    public DMessageModel clone() {
        try {
            return (DMessageModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
