package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import bingo.touch.link.schedule.SchedulePluginImpl;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.module.empty.EmptyApi;

import fragment.ScheduleFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enabled schedule module: the schedule screen, and the schedules pushed over the message link
 * (type 21), which are written into or deleted from the system calendar with their reminders.
 */
public class ScheduleApi extends EmptyApi implements IScheduleApi {

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return "Schedule";
    }

    @Override
    public void startScheduleFragment(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ScheduleFragment.class);
        // Outside the tabs the screen shows its head bar (back, title, list/calendar switch) only when asked.
        intent.putExtra("headBarLayout", true);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The pushed schedule carries the calendar account (accountId, accountName), the schedule
     * (scheduleId, times in milliseconds, title, description, location, all-day) and its
     * reminders in minutes.
     */
    @Override
    public void insertOrUpdateNaturalSchedules(Activity context, JSONObject jsonObject) {
        SchedulePluginImpl.insertOrUpdateCore(context, jsonObject, null, null);
    }

    /**
     * No upload of the device's own calendar events is named by the code (the schedule list reads
     * them from the system calendar itself), so there is nothing to send.
     */
    @Override
    public void submitNaturalSchedules(Activity context) {
    }

    /** id: one schedule id or several, separated by commas. */
    @Override
    public void deleteNaturalSchedules(Activity context, String id) {
        if (id == null)
            return;
        for (String scheduleId : id.split(",")) {
            if (scheduleId.trim().isEmpty())
                continue;
            try {
                JSONObject param = new JSONObject();
                param.put("scheduleId", scheduleId.trim());
                SchedulePluginImpl.deleteScheduleCore(context, param, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
