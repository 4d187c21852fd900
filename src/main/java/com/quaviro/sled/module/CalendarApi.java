package com.quaviro.sled.module;

import android.content.Context;

import com.quaviro.sled.module.empty.EmptyApi;

/**
 * Enabled calendar entry: the calendar list is the schedule screen (its calendar and list modes).
 */
public class CalendarApi extends EmptyApi implements ICalendarApi {

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return "Calendar";
    }

    @Override
    public void gotoListActivity(Context context, boolean justShowNoApproved) {
        ModuleApiManager.getScheduleApi().startScheduleFragment(context);
    }
}
