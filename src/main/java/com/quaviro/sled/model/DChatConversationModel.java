package com.quaviro.sled.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Chat conversation row; natural ordering puts pinned conversations first, then newer activity
 * first.
 */
public class DChatConversationModel extends BaseModel implements Serializable,Comparable<DChatConversationModel>{
    /**
     * Unlike the other type constants this one is not final.
     */
    public static int TALK_WITH_TYPE_PRIVATE = 1;
    public static final int TALK_WITH_TYPE_GROUP = 2;
    public static final int TALK_WITH_TYPE_ORG = 4;
    public static final int TALK_WITH_TYPE_ACCOUNT = 5;
    public static final int TALK_WITH_TYPE_PROJECT = 6;
    private String talkWithId;
    private String msgId;
    private Date topTime;
    private boolean isNoNotify;
    private String categoryId;
    private boolean isForcedTop;      //是否强制置顶
    private String draft;
    private Date draftTime;
    private int unreadCount;
    private String tag;
    private Date lastReadTime;
    private boolean isDelete;

    private Integer talkWithType;

    protected DMessageModel messageModel;
    protected List<DChatConversationTagModel> tagList;

    public static Where<DChatConversationModel> getDefaultQuery() {
        Where<DChatConversationModel> query = new Select().from(DChatConversationModel.class)
                .where();
        return query;
    }

    /**
     * Clears the pin time on every conversation row at once.
     */
    public static void resetTopTime() {
        new Update<>(DChatConversationModel.class).set(DChatConversationModel_Table.topTime.eq((Date) null)).execute();
    }

    /**
     * Loads conversations left-joined to their last message via aliases A and B; the handler can
     * add conditions using those aliases.
     */
    public static List<DChatConversationModel> getRelaMessageQuery(Method.Action3<Where, NameAlias, NameAlias> queryHandler) {
        NameAlias chatConversationAlias = new NameAlias("A");
        NameAlias messageAlias = new NameAlias("B");
        Where<DChatConversationModel> query = new Select().from(DChatConversationModel.class)
                .as(chatConversationAlias.getAliasName())
                .leftOuterJoin(DMessageModel.class)
                .as(messageAlias.getAliasName())
                .on(DChatConversationModel_Table.msgId.withTable(chatConversationAlias).eq(DMessageModel_Table.msg_id.withTable(messageAlias)))
                .where();
        if (queryHandler != null) {
            queryHandler.invoke(query, chatConversationAlias, messageAlias);
        }
        Cursor cursor = query.query();
        List<DChatConversationModel> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            DChatConversationModel chatConversationModel = FlowManager.getModelAdapter(DChatConversationModel.class).loadFromCursor(cursor);
            DMessageModel messageModel = FlowManager.getModelAdapter(DMessageModel.class).loadFromCursor(cursor);
            // An empty message id means the join found no message row, so the latest visible
            // message is looked up and saved instead.
            if (TextUtils.isEmpty(messageModel.getMsgId())) {
                chatConversationModel.reloadMsg();
                messageModel = chatConversationModel.getMessageModel();
            }
            // Conversations still without a message are left out of the result.
            if (messageModel == null || TextUtils.isEmpty(messageModel.getMsgId()))
                continue;
            chatConversationModel.setMessageModel(messageModel);
            result.add(chatConversationModel);
        }
        cursor.close();
        return result;
    }

    public static void clear() {
        new Delete().from(DChatConversationModel.class).execute();
    }

    /**
     * Falls back from the stored msgId to the last visible message, which also saves this row.
     */
    public DMessageModel getMessageModel() {
        if (this.messageModel == null) {
            this.messageModel = DMessageModel.getById(msgId);
        }
        if (this.messageModel == null) {
            reloadMsg();
        }
        return this.messageModel;
    }

    public void setMessageModel(DMessageModel messageModel) {
        this.messageModel = messageModel;
        // Keeps msgId in step with the attached message, clearing it when the message is null.
        if(messageModel == null)
            this.msgId = null;
        else
            this.msgId = messageModel.getMsgId();
    }

    @Override
    public int compareTo(DChatConversationModel another) {
        return compareTo(this,true,another,true);
    }

    /**
     * Passing false for a side treats it as not pinned. Pinned sorts before unpinned; otherwise
     * the later of send, pin and draft time wins. Equal times return 1, never 0, so sorting does
     * not treat two conversations as equal. Both sides need a message with a send time.
     */
    public static int compareTo(DChatConversationModel o1, boolean isCheckTopTime1, DChatConversationModel o2, boolean isCheckTopTime2) {
        boolean isTopForO1 = o1.isForcedTop() || o1.getTopTime() != null;
        boolean isTopForO2 = o2.isForcedTop() || o2.getTopTime() != null;
        if (!isCheckTopTime1) {
            isTopForO1 = false;
        }
        if (!isCheckTopTime2) {
            isTopForO2 = false;
        }
        if (isTopForO1 && !isTopForO2) {
            return -1;
        } else if (isTopForO1 == isTopForO2) { // 都是或都不是置顶
            // 对比排序
            long o1SortTime = o1.getMessageModel().getSendTime().getTime();
            if (o1.getTopTime() != null) {
                o1SortTime = Math.max(o1SortTime, o1.getTopTime().getTime());
            }
            if (o1.getDraftTime() != null) {
                o1SortTime = Math.max(o1SortTime, o1.getDraftTime().getTime());
            }
            long o2SortTime = o2.getMessageModel().getSendTime().getTime();
            if (o2.getTopTime() != null) {
                o2SortTime = Math.max(o2SortTime, o2.getTopTime().getTime());
            }
            if (o2.getDraftTime() != null) {
                o2SortTime = Math.max(o2SortTime, o2.getDraftTime().getTime());
            }
            if (o1SortTime > o2SortTime) {
                return -1;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    protected static int indexOfJsonArray(JsonArray tagArray, String obj) {
        int len = tagArray.size();
        for (int i = 0; i < len; i++) {
            String tmpTag = tagArray.get(i).getAsString();
            if (tmpTag.equals(obj)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tag counts as a duplicate when key matches and referenced message ids match, ignoring case
     * and treating empty and null as equal.
     */
    public void addTag(DChatConversationTagModel tagModel) {
        List<DChatConversationTagModel> tagList = getTagList();
        DChatConversationTagModel existsTag = null;
        for (DChatConversationTagModel tmp : tagList) {
            if(tagModel.getKey().equals(tmp.getKey())
                    && StringUtil.isEqualsNoCaseEmptyOrNull(tagModel.getRefMsgId(), tmp.getRefMsgId())){
                existsTag = tmp;
            }
        }
        if(existsTag != null)
            return;
        tagList.add(tagModel);
        // Writing the tag string through setTag clears the cached list so it is parsed again on
        // next read.
        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }

    public void removeTag(String key) {
        List<DChatConversationTagModel> tagList = getTagList();
        Iterator<DChatConversationTagModel> iterator = tagList.iterator();
        while (iterator.hasNext()) {
            DChatConversationTagModel tagModel = iterator.next();
            if (key.equals(tagModel.getKey())) {
                iterator.remove();
            }
        }
        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }

    public void removeAutoReadTags() {
        List<DChatConversationTagModel> tagList = getTagList();
        Iterator<DChatConversationTagModel> iterator = tagList.iterator();
        while (iterator.hasNext()) {
            DChatConversationTagModel tagModel = iterator.next();
            // Read type 0 marks tags that are removed automatically.
            if (tagModel.getReadType() == DChatConversationTagModel.READ_TYPE_AUTO) {
                iterator.remove();
            }
        }
        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }

    public void removeAutoReadTagsByReadedTime(long readedTime) {
        List<DChatConversationTagModel> tagList = getTagList();
        Iterator<DChatConversationTagModel> iterator = tagList.iterator();
        while (iterator.hasNext()) {
            DChatConversationTagModel tagModel = iterator.next();
            if (tagModel.getReadType() == DChatConversationTagModel.READ_TYPE_AUTO
                    && readedTime >= tagModel.getSendTime()) {
                iterator.remove();
            }
        }
        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }

    public void removeTagByRefId(String[] readMsgIds) {
        List<DChatConversationTagModel> tagList = getTagList();
        Iterator<DChatConversationTagModel> iterator = tagList.iterator();
        while (iterator.hasNext()) {
            DChatConversationTagModel tagModel = iterator.next();
            if (ArrayUtils.contains(readMsgIds, tagModel.getRefMsgId())) {
                iterator.remove();
            }
        }
        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }

    /**
     * Parses tag JSON once and caches it; bad or missing JSON yields an empty list, never null.
     */
    public List<DChatConversationTagModel> getTagList(){
        if(this.tagList != null)
            return this.tagList;
        String tagString = getTag();
        try {
            this.tagList = GsonFactory.getGson().fromJson(tagString, new TypeToken<List<DChatConversationTagModel>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(this.tagList == null)
            this.tagList = new ArrayList<>();
        return this.tagList;
    }

    public void reloadMsg(){
        DMessageModel messageModel = DMessageModel.getLastVisibleMsg(talkWithId);
        setMessageModel(messageModel);
        // Saving here persists the new msgId as a side effect of reading.
        save();
    }

    public boolean hasAtTag(){
        for (DChatConversationTagModel tagModel: getTagList()) {
            if("AT_ALL".equals(tagModel.getKey())
                    || "AT_ME".equals(tagModel.getKey())){
                return true;
            }
        }
        return false;
    }

    /**
     * Cached after the first derivation; a group whose type is 3 is reported as a project. No
     * message gives private, and a missing group gives group, neither of which is cached.
     */
    public int getTalkWithType(){
        if(talkWithType != null)
            return talkWithType;
        DMessageModel msgModel = getMessageModel();
        if(msgModel == null)
            return TALK_WITH_TYPE_PRIVATE;
        int type = msgModel.getTalkWithType();
        if(type == TALK_WITH_TYPE_GROUP){
            DGroupModel groupModel = DGroupModel.getById(msgModel.getTalkWithId());
            if(groupModel == null)
                return TALK_WITH_TYPE_GROUP;
            if(groupModel.getType() == 3)
                type = TALK_WITH_TYPE_PROJECT;
        }
        talkWithType = type;
        return type;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public Date getTopTime() {
        return topTime;
    }

    public void setTopTime(Date topTime) {
        this.topTime = topTime;
    }

    public boolean isNoNotify() {
        return isNoNotify;
    }

    public void setNoNotify(boolean noNotify) {
        isNoNotify = noNotify;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public Date getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(Date draftTime) {
        this.draftTime = draftTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        // New unread messages bring a deleted conversation back.
        if(unreadCount > 0 && this.isDelete){
            this.isDelete = false;
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
        // Drops the cached list so getTagList reflects the new string.
        this.tagList = null;
    }

    public Date getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Date lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isForcedTop() {
        return isForcedTop;
    }

    public void setForcedTop(boolean forcedTop) {
        isForcedTop = forcedTop;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }
}
