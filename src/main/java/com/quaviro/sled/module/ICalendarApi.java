/*
 * Opens the calendar list, optionally limited to entries not yet approved.
 */
package com.quaviro.sled.module;

import android.content.Context;

public interface ICalendarApi {
    void gotoListActivity(Context context, boolean justShowNoApproved);
}
