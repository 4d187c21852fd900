/*
 * Implements IExchangeScheduleApi with no behavior: both actions do nothing and isEnable always
 * reports false.
 */
package com.quaviro.sled.module.empty;

import com.quaviro.sled.module.IExchangeScheduleApi;

public class EmptyExchangeScheduleApi implements IExchangeScheduleApi {
    @Override
    public void startExchageScheduleSettingView() {

    }

    @Override
    public void clearSystemCalenderEvents() {

    }

    @Override
    public boolean isEnable() {
        return false;
    }
}
