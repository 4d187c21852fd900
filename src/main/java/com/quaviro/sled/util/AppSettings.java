/*
 * Keeps launcher-page state in the private "AppSettings" preferences store: the last recorded
 * launcher date, an action string and a countdown time. The store is opened once in the static
 * initializer, so BaseApplication.Instance must already be set when the class is first touched.
 * Every setter writes synchronously with commit().
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.atcompile.BaseApplication;

public class AppSettings {

    protected static SharedPreferences appSp = null;

    protected final static String launcherKey = "LauncherPage";
    protected final static String launcherActionKey = "launcherAction";

    protected final static String launcherCountDownTimeKey = "launcherCountDownTime";

    static{
        appSp = BaseApplication.Instance.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    /**
     * Returns true when no date has been stored yet (the default 0), or when DateUtil.longToDate
     * gives different values for the stored time and newDate; otherwise false.
     */
    public static boolean checkdLauncherPage(Long newDate){
        long localDate = appSp.getLong(launcherKey, 0);
        if(localDate == 0){
            return true;
        }

        return !DateUtil.longToDate(localDate).equals(DateUtil.longToDate(newDate));
    }

    public static void setCurDate(Long newDate){
        appSp.edit().putLong(launcherKey, newDate).commit();
    }

    public static void setCurAction(String action){
        appSp.edit().putString(launcherActionKey, action).commit();
    }

    public static String getCurAction(){
        return appSp.getString(launcherActionKey, null);
    }

    public static void setCountDownTime(long time){
        appSp.edit().putLong(launcherCountDownTimeKey, time).commit();
    }

    public static int getCountDownTime(){
        // The value is stored as a long and cast to int on the way out, and -1 means no countdown
        // has been saved.
        return (int) appSp.getLong(launcherCountDownTimeKey, -1);
    }
}
