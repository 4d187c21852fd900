/*
 * Reports availability, clears system calendar events and opens the schedule settings.
 */
package com.quaviro.sled.module;

public interface IExchangeScheduleApi {
    boolean isEnable();
    void clearSystemCalenderEvents();
    void startExchageScheduleSettingView();
}
