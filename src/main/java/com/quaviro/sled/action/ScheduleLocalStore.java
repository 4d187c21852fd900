/*
 * Keeps per-user schedule sync state in SharedPreferences files named by a prefix plus the login
 * user id. One file holds the map from schedule item id to calendar event id, along with the
 * lastDataMD5 key. The other holds an enable flag that defaults to true. Each method returns
 * false, null, an empty map or nothing, without reading or writing, when no user is logged in.
 */
package com.quaviro.sled.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.bean.ScheduleItemBean;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.utils.CalendarReminderUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 日程本地存储
 * Schedule StorePreference
 */
public class ScheduleLocalStore {

    private static final String TAG = "ScheduleLocalStore";

    /**
     * Prefixes for the two per-user preference files; the user id is appended to each.
     */
    private static final String PREF_NAME_SCHEDULE_ID_TABLE = "schedule_Ids_";

    private static final String PREF_NAME_SCHEDULE_SETTING = "schedule_setting_";

    public void clearCurrentUserLocalSchedule(Context context){
        // 删除当前日历账户和事件

        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if (loginInfo == null) {
            return;
        }
        DUserModel userModel = loginInfo.getUserModel();
        if (userModel == null) {
            return;
        }

        CalendarReminderUtils calendarReminderUtils = new CalendarReminderUtils(userModel.getName(), userModel.getEmail());

        calendarReminderUtils.deleteCalendarAccout(context);

        SharedPreferences pref = getScheduleIDTableStore(context);
        // Clearing the file also removes lastDataMD5, so the next isNeedUpdateCalendarEvents
        // returns true even for unchanged data and the calendar is rebuilt.
        pref.edit().clear().apply();

    }

    /**
     * Returns null with no login; saveScheduleIDTable and the hash methods check for this before
     * using the store.
     */
    public SharedPreferences getScheduleIDTableStore(Context context){
        if(ModuleApiManager.getAuthApi().getLoginInfo() == null){
            return null;
        }
        String userLoginId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        String preferenceName = PREF_NAME_SCHEDULE_ID_TABLE + userLoginId;
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public boolean isScheduleSettingEnable(Context context){
        if(ModuleApiManager.getAuthApi().getLoginInfo() == null){
            return false;
        }
        String userLoginId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        String preferenceName = PREF_NAME_SCHEDULE_SETTING + userLoginId;
        SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A missing flag counts as enabled, so syncing stays on until
        // setScheduleSettingEnable(false) is called.
        return pref.getBoolean("enable", true);
    }

    public void setScheduleSettingEnable(Context context, boolean enable){
        if(ModuleApiManager.getAuthApi().getLoginInfo() == null){
            return;
        }
        String userLoginId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        String preferenceName = PREF_NAME_SCHEDULE_SETTING + userLoginId;
        SharedPreferences pref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        if(pref != null){
            pref.edit().putBoolean("enable", enable).apply();
        }
    }


    /**
     * Replaces the whole table: the clear is applied first, then each entry is written with its
     * own apply. Null values are skipped.
     */
    public boolean saveScheduleIDTable(Context context, Map<String, Long> eventIdsTable){
        if(context == null || eventIdsTable == null){
            return false;
        }

        SharedPreferences pref = getScheduleIDTableStore(context);
        if(pref == null){
            return false;
        }
        SharedPreferences.Editor editor = pref.edit();
        // Clearing also erases lastDataMD5, which is why ScheduleAction saves the hash only after
        // this method runs.
        editor.clear().apply();//先清除

        Set<String> keys = eventIdsTable.keySet();
        for (String key:keys) {
            Long eventId = eventIdsTable.get(key);
            if(eventId != null){
               editor.putLong(key, eventId).apply();
            }
        }

        return true;
    }


    /**
     * Reads stored event ids for the given items only. 0 is the missing-value default, so an item
     * stored with id 0 is treated as unknown. For example, items A and B with only A stored give
     * {A: id}.
     */
    public Map<String, Long> getScheduleUpdateIds(Context context, List<ScheduleItemBean> list){
        Map<String, Long> result = new HashMap<>();
        if(list == null || list.isEmpty()){
            return result;
        }

        SharedPreferences pref = getScheduleIDTableStore(context);
        if(pref == null){
            return result;
        }

        for (ScheduleItemBean item : list) {
            Long eventId = pref.getLong(item.getId(), 0l);
            if(eventId != 0l){
                result.put(item.getId(), eventId);
            }
        }

        return result;
    }


    /**
     * Returns true when the JSON of the list hashes differently from the last stored hash. The new
     * hash is stored by saveScheduleDataMD5 once the sync has written the calendar.
     */
    public boolean isNeedUpdateCalendarEvents(Context context, List<ScheduleItemBean> list){
        // No login or a null list means no update. An empty list still hashes and can return true,
        // though syncExchangeSchedule stops on an empty list before calling this method.
        if(ModuleApiManager.getAuthApi().getLoginInfo() == null){
            return false;
        }
        if(list == null){
            return false;
        }

        String scheduleStr = new Gson().toJson(list);
        String md5 = DigestUtils.md5Hex(scheduleStr);

        SharedPreferences pref = getScheduleIDTableStore(context);
        if(pref == null){
            return false;
        }
        String lastDataMD5 = pref.getString("lastDataMD5", null);

        Log.i(TAG, "\n上次日程信息MD5：" + lastDataMD5 + "\n本次日程信息MD5：" + md5 + "\n本次日程信息：" + scheduleStr);

        // With no stored hash, lastDataMD5 is null and cannot equal md5, so the method returns
        // true and the first sync always writes events.
        return !TextUtils.isEmpty(md5) && !md5.equals(lastDataMD5);
    }


    /**
     * Stores the hash once the sync has written the calendar (saveScheduleIDTable's clear has erased
     * the old one). The hash covers the Gson output, so a change in field order or values counts as
     * new data.
     */
    public void saveScheduleDataMD5(Context context, List<ScheduleItemBean> list){
        // Hashes the same way as isNeedUpdateCalendarEvents, so the two hashes match when the data
        // has not changed.
        String scheduleStr = new Gson().toJson(list);
        String md5 = DigestUtils.md5Hex(scheduleStr);

        SharedPreferences pref = getScheduleIDTableStore(context);
        if(pref == null){
            return;
        }
        pref.edit().putString("lastDataMD5", md5).apply();

    }


}
