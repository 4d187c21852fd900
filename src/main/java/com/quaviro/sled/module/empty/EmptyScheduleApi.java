/*
 * Implements IScheduleApi over EmptyApi with a fixed module name and four empty methods that
 * ignore their arguments.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.module.IScheduleApi;

import org.json.JSONObject;

public class EmptyScheduleApi extends EmptyApi implements IScheduleApi {
    @Override
    public String getModuleName() {
        // A fixed literal, not a string resource, so it does not change with the locale.
        return "Schedule";
    }

    @Override
    public void startScheduleFragment(Context context) {

    }

    @Override
    public void submitNaturalSchedules(Activity activity) {

    }

    @Override
    public void deleteNaturalSchedules(Activity activity, String scheduleId) {

    }

    @Override
    public void insertOrUpdateNaturalSchedules(Activity activity, JSONObject naturalSchedule) {

    }
}
