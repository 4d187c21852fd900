/*
 * Reads the boolean result of an attendance submission; it is false when the key is absent.
 */
package com.quaviro.sled.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 注释：提交考勤bean
 */

public class SubmitAttendanceBean {

    @SerializedName("result")
    private boolean result;

    public boolean isResult(){
        return result;
    }
}
