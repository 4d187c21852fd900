/*
 * Keeps one action-tip string per chat id in a preferences file named after the logged-in user, so
 * each account sees only its own tips.
 */
package com.quaviro.sled.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.module.ModuleApiManager;

public class ChatActionTipSharedPref {
    protected static SharedPreferences sp;
    private static String spUserId;
    /**
     * The file is cached and reopened when the logged-in user changes.
     */
    protected static SharedPreferences getSp() {
        String userId = String.valueOf(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        if (sp == null || !userId.equals(spUserId)) {
            sp = BaseApplication.Instance.getSharedPreferences("ChatActionTip_"+ userId,
                    Activity.MODE_PRIVATE);
            spUserId = userId;
        }
        return sp;
    }

    public static String getActionTip(String chatId) {
        return getSp().getString(chatId, null);
    }

    public static void setActionTip(String chatId, String val) {
        // commit writes synchronously before the local broadcast, so a receiver that reads the tip
        // for the chatId extra gets the new value. A null val removes the key.
        getSp().edit().putString(chatId, val).commit();
        Intent intent = new Intent(CommonStatic.ACTION_CHAT_ACTION_TIP_CHANGED);
        intent.putExtra("chatId", chatId);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

}
