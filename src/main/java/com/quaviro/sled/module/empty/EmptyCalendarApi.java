/*
 * Placeholder calendar API named by the localized schedule string, so its missing-module toast is
 * localized too.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ICalendarApi;
import com.quaviro.sled.util.UITools;

public class EmptyCalendarApi extends EmptyApi implements ICalendarApi {

    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.schedule);
    }

    @Override
    public void gotoListActivity(Context context,boolean ownSchedule) {
        doNothing();
    }
}
