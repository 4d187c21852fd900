/*
 * Declares schedule entry points: opening the schedule fragment and inserting, submitting or
 * deleting natural schedules through an Activity.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface IScheduleApi {
    void startScheduleFragment(Context context);
    void insertOrUpdateNaturalSchedules(Activity context, JSONObject jsonObject);
    void submitNaturalSchedules(Activity context);
    void deleteNaturalSchedules(Activity context, String id);
}
