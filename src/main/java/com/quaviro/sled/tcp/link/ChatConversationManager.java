package com.quaviro.sled.tcp.link;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DChatConversationModel_Table;
import com.quaviro.sled.model.DChatConversationTagModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's conversations, one a talk-with id, with their last visible message, unread
 * count and tags. Kept in memory over the conversation table; every change is saved and announced
 * with {@link CommonStatic#ACTION_MESSAGE_CENTER_UPDATE}.
 */
public class ChatConversationManager {

    private static ChatConversationManager instance;

    protected List<DChatConversationModel> list;

    public static synchronized ChatConversationManager getInstance() {
        if (instance == null)
            instance = new ChatConversationManager();
        return instance;
    }

    /** Forgets the loaded conversations (another user signed in, or the data was cleared). */
    public synchronized void reset() {
        list = null;
    }

    /**
     * The conversations not deleted, in display order (pinned first, then newest). The lock guards
     * the list only; the database is read outside it, as a thread in a database transaction (a
     * contact sync) may be waiting for the lock.
     */
    public List<DChatConversationModel> getList() {
        List<DChatConversationModel> loaded = null;
        List<DChatConversationModel> copy;
        while (true) {
            synchronized (this) {
                if (list == null && loaded != null)
                    list = loaded;
                if (list != null) {
                    copy = new ArrayList<>(list);
                    break;
                }
            }
            loaded = new ArrayList<>();
            try {
                for (DChatConversationModel model : new Select().from(DChatConversationModel.class).queryList()) {
                    if (model.getMessageModel() != null)
                        loaded.add(model);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        List<DChatConversationModel> visible = new ArrayList<>();
        for (DChatConversationModel model : copy) {
            if (!model.isDelete() && model.getMessageModel() != null)
                visible.add(model);
        }
        Collections.sort(visible);
        return visible;
    }

    public List<DChatConversationModel> copy2() {
        return new ArrayList<>(getList());
    }

    public DChatConversationModel find(String talkWithId) {
        if (TextUtils.isEmpty(talkWithId))
            return null;
        getList();
        return findLoaded(talkWithId);
    }

    protected synchronized DChatConversationModel findLoaded(String talkWithId) {
        if (list != null) {
            for (DChatConversationModel model : list) {
                if (talkWithId.equals(model.getTalkWithId()))
                    return model;
            }
        }
        return null;
    }

    /** The conversation of a talk-with id, made when there is none yet. */
    protected DChatConversationModel findOrCreate(String talkWithId) {
        DChatConversationModel model = find(talkWithId);
        if (model != null)
            return model;
        DChatConversationModel stored = new Select().from(DChatConversationModel.class)
                .where(DChatConversationModel_Table.talkWithId.eq(talkWithId)).querySingle();
        synchronized (this) {
            model = findLoaded(talkWithId);
            if (model == null) {
                model = stored;
                if (model == null) {
                    model = new DChatConversationModel();
                    model.setTalkWithId(talkWithId);
                }
                // after a reset the list loads again from the database, where the caller saves it
                if (list != null)
                    list.add(model);
            }
        }
        return model;
    }

    /** Sum of the unread counts of the conversations that are shown. */
    public int getUnreadCount() {
        int count = 0;
        for (DChatConversationModel model : getList())
            count += model.getUnreadCount();
        return count;
    }

    /** A message was sent or its send result came back: it becomes the last message when newer. */
    public void receiveMessage(DMessageModel msg) {
        if (msg == null || !msg.isVisible() || TextUtils.isEmpty(msg.getTalkWithId()))
            return;
        refreshLastMessage(msg.getTalkWithId());
    }

    /** Reloads the last visible message and the unread count of a conversation (made when new). */
    public void refreshLastMessage(String talkWithId) {
        if (TextUtils.isEmpty(talkWithId))
            return;
        DMessageModel last = DMessageModel.getLastVisibleMsg(talkWithId);
        if (last == null && find(talkWithId) == null)
            return;
        DChatConversationModel model = findOrCreate(talkWithId);
        int unread = countUnread(talkWithId);
        synchronized (this) {
            if (last != null && !last.getMsgId().equals(model.getMsgId()))
                model.setDelete(false);
            model.setMessageModel(last);
            model.setUnreadCount(unread);
        }
        model.save();
        notifyChanged();
    }

    public void reloadMsg(int talkWithType, String talkWithId) {
        DChatConversationModel model = find(talkWithId);
        if (model == null) {
            refreshLastMessage(talkWithId);
            return;
        }
        model.reloadMsg();
        notifyChanged();
    }

    public void reloadUnreadCount(String talkWithId) {
        DChatConversationModel model = find(talkWithId);
        if (model == null)
            return;
        model.setUnreadCount(countUnread(talkWithId));
        model.save();
        notifyChanged();
    }

    public void addTag(String talkWithId, DChatConversationTagModel tagModel) {
        DChatConversationModel model = find(talkWithId);
        if (model == null) {
            refreshLastMessage(talkWithId);
            model = find(talkWithId);
        }
        if (model == null)
            return;
        model.addTag(tagModel);
        model.save();
        notifyChanged();
    }

    public void removeTag(String talkWithId, String key) {
        DChatConversationModel model = find(talkWithId);
        if (model == null)
            return;
        model.removeTag(key);
        model.save();
        notifyChanged();
    }

    /** Unread: received, visible, counted and not read. */
    public static int countUnread(String talkWithId) {
        return (int) new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .and(DMessageModel_Table.is_received.eq(true))
                .and(DMessageModel_Table.is_visible.eq(true))
                .and(DMessageModel_Table.is_count_unread.eq(true))
                .and(DMessageModel_Table.is_read.eq(false))
                .count();
    }

    protected void notifyChanged() {
        if (BaseApplication.Instance != null)
            BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE));
    }
}
