package com.quaviro.sled.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * Per-chat action tips, stored in a preference file named after the logged-in user id.
 */
public class ChatActionTipSharedPref {
    protected static SharedPreferences sp;
    /**
     * The file is opened once and cached; a later user change keeps the first user's file.
     */
    protected static SharedPreferences getSp() {
        if (sp == null) {
            sp = BaseApplication.Instance.getSharedPreferences("ChatActionTip_"+ ModuleApiManager.getAuthApi().getLoginInfo().getUserId(),
                    Activity.MODE_PRIVATE);
        }
        return sp;
    }

    public static String getActionTip(String chatId) {
        return getSp().getString(chatId, null);
    }

    /**
     * Written with commit so the value is on disk before the broadcast tells listeners to reread
     * it.
     */
    public static void setActionTip(String chatId, String val) {
        getSp().edit().putString(chatId, val).commit();
        Intent intent = new Intent(CommonStatic.ACTION_CHAT_ACTION_TIP_CHANGED);
        intent.putExtra("chatId", chatId);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

}
