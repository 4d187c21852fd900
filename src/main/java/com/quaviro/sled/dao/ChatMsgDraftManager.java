/*
 * Keeps unsent chat drafts in memory, one per conversation, and loads or stores the whole set in a
 * per-user shared-preferences entry. reset loads the map for a user, the get, set and remove calls
 * then work only on memory, and nothing reaches storage until save is called with the same user
 * id.
 */
package com.quaviro.sled.dao;

import android.content.Context;

import com.quaviro.sled.model.ChatMsgDraftModel;
import com.quaviro.sled.util.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class ChatMsgDraftManager {

    /**
     * Keyed by talkWithId; a static map shared by every caller and replaced wholesale on each
     * reset.
     */
    protected static Map<String, ChatMsgDraftModel> CHAT_MSG_DRAFT_MAP = new HashMap<String, ChatMsgDraftModel>();


    // ====================================================
    //
    // 加载方法
    //
    // ====================================================

    public static void reset(Context context, String userId){
        // Reads the map stored for this user; when nothing is stored (null) a fresh empty map is
        // used, so a new user starts with no drafts.
        Map<String, ChatMsgDraftModel> tmpValue = (Map<String, ChatMsgDraftModel>)SharedPreferencesManager.readCompositeObject(context, getSharedName(userId), getSharedKey());
        if(tmpValue == null)
            CHAT_MSG_DRAFT_MAP = new HashMap<String, ChatMsgDraftModel>();
        else
            CHAT_MSG_DRAFT_MAP = tmpValue;
    }


    // ====================================================
    //
    // 业务方法
    //
    // ====================================================
    public static ChatMsgDraftModel getDraft(String talkWithId){
        return CHAT_MSG_DRAFT_MAP.get(talkWithId);
    }

    public static String getDraftString(String talkWithId){
        ChatMsgDraftModel draftModel = getDraft(talkWithId);
        if(draftModel == null)
            return null;
        return draftModel.getText();
    }

    /**
     * Always replaces any earlier draft for this conversation and stamps the current time as its
     * save time.
     */
    public static void setDraftString(String talkWithId, String draft){
        ChatMsgDraftModel draftModel = new ChatMsgDraftModel();
        draftModel.setSaveTime(System.currentTimeMillis());
        draftModel.setText(draft);

        CHAT_MSG_DRAFT_MAP.put(talkWithId, draftModel);
    }

    public static void removeDraft(String talkWithId){
        CHAT_MSG_DRAFT_MAP.remove(talkWithId);
    }

    /**
     * Empties memory only; the stored copy stays until save writes the empty map.
     */
    public static void clear(){
        CHAT_MSG_DRAFT_MAP.clear();
    }

    public static void save(Context context, String userId){
        SharedPreferencesManager.writeCompositeObject(context, getSharedName(userId), getSharedKey(), CHAT_MSG_DRAFT_MAP);
    }

    /**
     * Per-user preferences name, e.g. userId "42" gives "ChatMsgDraftManager_42", so each user's
     * drafts live apart.
     */
    protected static String getSharedName(String userId){
        return "ChatMsgDraftManager_" + userId;
    }

    protected static String getSharedKey(){
        return "map";
    }
}
