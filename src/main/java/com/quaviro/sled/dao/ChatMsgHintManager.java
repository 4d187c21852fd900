/*
 * Keeps one hint per conversation in memory and persists the whole map in a per-user
 * shared-preferences entry. reset loads the user's map, setHint and removeHint change memory only,
 * and save writes it back; the caller supplies the user id each time.
 */
package com.quaviro.sled.dao;

import android.content.Context;

import com.quaviro.sled.model.ChatMsgHintModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.util.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

public class ChatMsgHintManager {

    /**
     * Keyed by talkWithId; static and shared, replaced wholesale on reset.
     */
    protected static Map<String, ChatMsgHintModel> CHAT_MSG_HINT_MAP = new HashMap<String, ChatMsgHintModel>();

    // ====================================================
    //
    // 加载方法
    //
    // ====================================================

    public static void reset(Context context, String userId){
        // A missing stored map (null) yields an empty map, so the first load for a user starts
        // clean.
        Map<String, ChatMsgHintModel> tmpValue = (Map<String, ChatMsgHintModel>) SharedPreferencesManager.readCompositeObject(context, getSharedName(userId), getSharedKey());
        if(tmpValue == null)
            CHAT_MSG_HINT_MAP = new HashMap<String, ChatMsgHintModel>();
        else
            CHAT_MSG_HINT_MAP = tmpValue;
    }


    // ====================================================
    //
    // 业务方法
    //
    // ====================================================
    public static ChatMsgHintModel getMsgHint(String talkWithId){
        return CHAT_MSG_HINT_MAP.get(talkWithId);
    }

    /**
     * Overwrites any existing hint for the conversation outright, with no merging, taking id, name
     * and msgId from the given message.
     */
    public static void setHint(MessageModel msgModel, String hint){
        ChatMsgHintModel hintModel = new ChatMsgHintModel();
        hintModel.setHint(hint);
        hintModel.setSaveTime(System.currentTimeMillis());
        hintModel.setTalkWithId(msgModel.getTalkWithId());
        hintModel.setTalkWithName(msgModel.getTalkWithName());
        hintModel.setMsgId(msgModel.getMsgId());

        CHAT_MSG_HINT_MAP.put(msgModel.getTalkWithId(), hintModel);
    }

    public static void removeHint(String talkWithId){
        CHAT_MSG_HINT_MAP.remove(talkWithId);
    }

    /**
     * Clears memory only; call save to persist the empty map.
     */
    public static void clear(){
        CHAT_MSG_HINT_MAP.clear();
    }

    public static void save(Context context, String userId){
        SharedPreferencesManager.writeCompositeObject(context, getSharedName(userId), getSharedKey(), CHAT_MSG_HINT_MAP);
    }

    /**
     * The key "map" is also used by the draft manager, but the different preferences name here,
     * e.g. "ChatMsgHintManager_42", keeps the two apart.
     */
    protected static String getSharedName(String userId){
        return "ChatMsgHintManager_" + userId;
    }

    protected static String getSharedKey(){
        return "map";
    }
}
