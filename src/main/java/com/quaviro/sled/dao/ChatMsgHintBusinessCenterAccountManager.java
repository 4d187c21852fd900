/*
 * Tracks conversation hint text, such as an @-mention or awaiting-approval notice, per
 * conversation, and persists it per user in shared preferences. reset reloads localized hint
 * strings and the user's map; setHint merges new hint text into any existing text and removeHint
 * strips it back out. Separately it stores one hint model under a fixed, user-independent key, and
 * the two has... checks use that model's talkWithId to look up the in-memory map and test whether
 * its hint contains the @-me or approval string.
 */
package com.quaviro.sled.dao;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.R;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.model.ChatMsgHintModel;
import com.quaviro.sled.util.SharedPreferencesManager;
import com.quaviro.sled.util.UITools;

import java.util.HashMap;
import java.util.Map;

public class ChatMsgHintBusinessCenterAccountManager {

    /**
     * Keyed by talkWithId; static, shared by all callers, and replaced on reset.
     */
    protected static Map<String, ChatMsgHintModel> ACCOUNT_CHAT_MSG_HINT_MAP = new HashMap<String, ChatMsgHintModel>();

    /**
     * Localized strings read when the class loads; the has... checks search stored hints for these
     * exact strings.
     */
    public static String AT_ME = UITools.getLocaleTextResource(R.string.someone_at_me);
    public static String NEED_APPROVAL = UITools.getLocaleTextResource(R.string.wait_audit);

    // ====================================================
    //
    // 加载方法
    //
    // ====================================================

    public static void reset(Context context, String userId){
        // Rereading the resources on reset lets the strings follow the current locale, so hints
        // built afterwards match the checks.
        AT_ME = UITools.getLocaleTextResource(R.string.someone_at_me);
        NEED_APPROVAL = UITools.getLocaleTextResource(R.string.wait_audit);
        Map<String, ChatMsgHintModel> tmpValue = (Map<String, ChatMsgHintModel>) SharedPreferencesManager.readCompositeObject(context, getSharedName(userId), getSharedKey());
        if(tmpValue == null)
            ACCOUNT_CHAT_MSG_HINT_MAP = new HashMap<String, ChatMsgHintModel>();
        else
            ACCOUNT_CHAT_MSG_HINT_MAP = tmpValue;
    }

    // ====================================================
    //
    // 业务方法
    //
    // ====================================================
    public static ChatMsgHintModel getMsgHint(String talkWithId){
        return ACCOUNT_CHAT_MSG_HINT_MAP.get(talkWithId);
    }

    public static void setHint(ChatMsgHintModel msgModel, String hint){
        ChatMsgHintModel oldHintModel = ACCOUNT_CHAT_MSG_HINT_MAP.get(msgModel.getTalkWithId());
        String oldHint = oldHintModel == null ? null : oldHintModel.getHint();
        // Merging rule: if old hint is "[@me]" and the new one is "[approval]", the stored hint
        // becomes "[@me][approval]"; if the old hint already contains the new text, it is kept
        // unchanged, so repeated calls do not duplicate it.
        if(!TextUtils.isEmpty(oldHint) && !oldHint.contains(hint)){
            hint = oldHint + hint;
        } else if(!TextUtils.isEmpty(oldHint) && oldHint.contains(hint)){
            hint = oldHint;
        }

        // A new model replaces the old entry each time, taking name and msgId from the latest
        // message.
        ChatMsgHintModel hintModel = new ChatMsgHintModel();
        hintModel.setHint(hint);
        hintModel.setSaveTime(System.currentTimeMillis());
        hintModel.setTalkWithId(msgModel.getTalkWithId());
        hintModel.setTalkWithName(msgModel.getTalkWithName());
        hintModel.setMsgId(msgModel.getMsgId());

        ACCOUNT_CHAT_MSG_HINT_MAP.put(msgModel.getTalkWithId(), hintModel);
    }

    public static void removeHint(String talkWithId, String hint){
        ChatMsgHintModel chatMsgHintModel = ACCOUNT_CHAT_MSG_HINT_MAP.get(talkWithId);

        if (chatMsgHintModel == null){
            return;
        }

        // An empty hint means drop the whole entry for this conversation.
        if (TextUtils.isEmpty(hint)){
            ACCOUNT_CHAT_MSG_HINT_MAP.remove(talkWithId);
            return;
        }

        String oldHint = chatMsgHintModel.getHint();

        if(!TextUtils.isEmpty(oldHint) && oldHint.contains(hint)){
            // String.replace removes every occurrence, e.g. "[@me][approval]" minus "[approval]"
            // leaves "[@me]".
            oldHint = oldHint.replace(hint,"");
        }

        // Once nothing is left, the entry is removed instead of being kept with empty text.
        if (TextUtils.isEmpty(oldHint)){
            ACCOUNT_CHAT_MSG_HINT_MAP.remove(talkWithId);
        }else {
            chatMsgHintModel.setHint(oldHint);
            ACCOUNT_CHAT_MSG_HINT_MAP.put(talkWithId, chatMsgHintModel);
        }

    }

    /**
     * Unlike the plain hint and draft managers, clearing here persists the empty map right away.
     */
    public static void clear(Context context, String userId){
        ACCOUNT_CHAT_MSG_HINT_MAP.clear();
        save(context, userId);
    }

    public static void save(Context context, String userId){
        SharedPreferencesManager.writeCompositeObject(context, getSharedName(userId), getSharedKey(), ACCOUNT_CHAT_MSG_HINT_MAP);
    }

    /**
     * Per-user preferences name, e.g. "ACCOUNT_HINT_MAP_42" for userId "42".
     */
    protected static String getSharedName(String userId){
        return "ACCOUNT_HINT_MAP_" + userId;
    }

    protected static String getSharedKey(){
        return "ACCOUNT_HINT_map";
    }

    /**
     * Stores one model under a fixed name and key shared by all users; the old value is deleted
     * before the new one is written, and any failure is only printed.
     */
    public static void saveBusinessCenterModel(ChatMsgHintModel messageModel){
        if (messageModel == null){
            return;
        }
        try {
            SharedPreferencesManager.deleteObject(BaseApplication.Instance, "bc_save_business_center_model_id", "bc_save_business_center_model_id_key");
            SharedPreferencesManager.writeCompositeObject(BaseApplication.Instance, "bc_save_business_center_model_id", "bc_save_business_center_model_id_key", messageModel);
        }catch (Exception e){
                e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored or reading fails.
     */
    public static ChatMsgHintModel getBusinessCenterModel(){
        ChatMsgHintModel messageModel = null;
        try {
            messageModel = (ChatMsgHintModel)SharedPreferencesManager.readCompositeObject(BaseApplication.Instance, "bc_save_business_center_model_id", "bc_save_business_center_model_id_key");
        }catch (Exception e){
            e.printStackTrace();
        }
        return messageModel;
    }

    /**
     * True only when a stored model exists, the map has an entry for its talkWithId, and that
     * entry's hint contains the @-me string.
     */
    public static boolean hasBusinessCenterAtHint(){
        ChatMsgHintModel chatMsgHintModel = getBusinessCenterModel();

        if (chatMsgHintModel == null){
            return false;
        }
        ChatMsgHintModel saveChatMsgHintModel = ACCOUNT_CHAT_MSG_HINT_MAP.get(chatMsgHintModel.getTalkWithId());
        if (saveChatMsgHintModel == null){
            return false;
        }

        String hint = saveChatMsgHintModel.getHint();

        if (hint == null){
            return false;
        }
        if (hint.contains(AT_ME)){
            return true;
        }
        return false;
    }

    /**
     * Same lookup chain as hasBusinessCenterAtHint, but tests for the approval string instead.
     */
    public static boolean hasBusinessCenterApprovalHint(){
        ChatMsgHintModel chatMsgHintModel = getBusinessCenterModel();

        if (chatMsgHintModel == null){
            return false;
        }
        ChatMsgHintModel saveChatMsgHintModel = ACCOUNT_CHAT_MSG_HINT_MAP.get(chatMsgHintModel.getTalkWithId());
        if (saveChatMsgHintModel == null){
            return false;
        }

        String hint = saveChatMsgHintModel.getHint();

        if (hint == null){
            return false;
        }
        if (hint.contains(NEED_APPROVAL)){
            return true;
        }
        return false;
    }
}
