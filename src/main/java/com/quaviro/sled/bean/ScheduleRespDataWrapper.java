package com.quaviro.sled.bean;

import java.util.List;

/**
 * The schedule service's answer to a schedule query: a success flag and the appointments.
 */
public class ScheduleRespDataWrapper {
    protected boolean success;
    protected List<ScheduleItemBean> data;

    public boolean isSuccess() {
        return success;
    }

    public List<ScheduleItemBean> getData() {
        return data;
    }
}
