/*
 * Mirrors the user's server-side schedule into the device calendar. syncExchangeSchedule fetches
 * the items and stops when syncing is disabled, the list is empty or the data hash is unchanged.
 * It then finds each item's existing calendar event id, from the local table first and the server
 * second, and deletes, adds or updates events. The resulting item-to-event table replaces the
 * stored one locally and on the server. The new data hash is saved only after that, because saving
 * the table clears the preferences file that holds the hash.
 */
package com.quaviro.sled.action;

import android.content.Context;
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

public class ScheduleAction {

    private static final String TAG = "ScheduleAction";

    private static ScheduleAction instance = null;


    private ScheduleAction() {

    }

    /**
     * Creates the single instance lazily; the method is synchronized so concurrent first calls
     * share one object.
     */
    public static synchronized ScheduleAction getInstance() {
        if (instance == null) {
            instance = new ScheduleAction();
        }

        return instance;
    }


    /**
     * Synchronized on the singleton, so two syncs never interleave their calendar writes and table
     * saves.
     */
    public synchronized void syncExchangeSchedule(Context context) {
        ScheduleLocalStore scheduleLocalStore = new ScheduleLocalStore();
        if(!scheduleLocalStore.isScheduleSettingEnable(context)){
            Log.i(TAG, "日程已禁用");
            return;
        }
        ScheduleServiceAction scheduleServiceAction = new ScheduleServiceAction();
        List<ScheduleItemBean> scheduleItemBeanList = scheduleServiceAction.getExchangeScheduleFromServer(context);
        Log.i(TAG, "#syncExchangeSchedule 网络获取日程信息：" + (scheduleItemBeanList == null ? null : new Gson().toJson(scheduleItemBeanList)));

        if(scheduleItemBeanList == null || scheduleItemBeanList.isEmpty()){
            return;
        }

        // Data identical to the last completed sync means the calendar already matches, so nothing
        // is written.
        if(!scheduleLocalStore.isNeedUpdateCalendarEvents(context, scheduleItemBeanList)){
            Log.i(TAG, "#syncExchangeSchedule 与上次信息一样，不需要更新");
            return;
        }

        Map<String, Long> scheduleUpdateIds = getScheduleUpdateIds(context, scheduleItemBeanList);

        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if (loginInfo == null) {
            return;
        }
        DUserModel userModel = loginInfo.getUserModel();
        if (userModel == null) {
            return;
        }

        CalendarReminderUtils calendarReminderUtils = new CalendarReminderUtils(userModel.getName(), userModel.getEmail());

        Map<String, Long> idsTable = new HashMap<>();
        for (ScheduleItemBean item : scheduleItemBeanList) {
            Long eventId = scheduleUpdateIds.get(item.getId());
            // -1 marks an item with no known calendar event, and addOrUpdateCalendarEvent receives
            // this value for new items.
            eventId = eventId == null ? -1l : eventId;

            Log.i(TAG, "#syncExchangeSchedule item.getId()=" + item.getSubject() + " eventId = " + eventId);

            // 删除事件
            if(item.getStatus() == 0){
                // 存在该事件，则删除
                if(eventId != -1l){
                    // Status 0 removes the event and gives the item no entry in idsTable, so its
                    // id drops out of the saved table. A status-0 item with no known event is
                    // skipped.
                    calendarReminderUtils.deleteCalendarEvent(context, item, eventId);
                }
            }else {
                long newEventId = calendarReminderUtils.addOrUpdateCalendarEvent(context, eventId, item);
                Log.i(TAG, "#syncExchangeSchedule newEventId=" + newEventId);

                // Only kept items are recorded. For example, item A with status 1 and item B with
                // status 0 and event 7 yield {A: newId}, and event 7 is deleted.
                idsTable.put(item.getId(), newEventId);
            }

        }

        // 重新保存最新日程id表
        saveEventIds(context, idsTable);
        // 保存最新日程信息MD5
        scheduleLocalStore.saveScheduleDataMD5(context, scheduleItemBeanList);
    }


    /**
     * The local lookup covers only the ids in list. If none match, the whole server table is
     * returned instead, and it may hold ids for items not in list.
     */
    public Map<String, Long> getScheduleUpdateIds(Context context, List<ScheduleItemBean> list){
        Map<String, Long> result = new HashMap<>();

        if(list == null || list.isEmpty()){
            return result;
        }
        ScheduleLocalStore pref = new ScheduleLocalStore();
        result = pref.getScheduleUpdateIds(context, list);
        Log.i(TAG, "#getScheduleUpdateIds result = " + new Gson().toJson(result));
        // 本地没有相关日程id表记录，从服务器获取
        if(result.isEmpty()){
            ScheduleServiceAction action = new ScheduleServiceAction();
            result = action.getScheduleIDTableFromServer(context);
        }

        return result;
    }

    /**
     * Returns true once both saves have been called, even when the local store finds no logged-in
     * user and skips its save.
     */
    public boolean saveEventIds(Context context, Map<String, Long> eventIdsTable){
        if(context == null || eventIdsTable == null){
            return false;
        }
        // 本地保存
        ScheduleLocalStore pref = new ScheduleLocalStore();
        pref.saveScheduleIDTable(context, eventIdsTable);
        // 同时同步添加到服务器
        ScheduleServiceAction action = new ScheduleServiceAction();
        action.saveScheduleIDTableToServer(context, eventIdsTable);

        return true;
    }



}
