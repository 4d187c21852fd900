/*
 * Opens a configured safety warning action for the logged-in user once every configured number of
 * days. tryShowSafetyWarning compares today with the last shown day, which is loaded once from
 * per-user preferences. When the gap is large enough, it registers a finish listener and invokes
 * the action. The listener's onFinish saves today and clears the showing flag, and reset clears
 * the static state.
 */
package com.quaviro.sled.safety_warning;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.OnActivityFinishController;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SafetyWarningController {
    /**
     * Blocks a second opening until onFinish or reset clears it.
     */
    static boolean isSafetyWarningShowing = false;
    static Date lastShowSafetyWarningDay;

    public static void tryShowSafetyWarning(Context context){
        try {
            if (isSafetyWarningShowing) return;
            if(!ModuleApiManager.getAuthApi().isLogin()) return;
            if (lastShowSafetyWarningDay == null) {
                // With nothing stored, 0 gives the epoch, so a first showing is due.
                long lastShowSafetyWarningTime = getSharedPreferences().getLong("lastShowSafetyWarningTime", 0L);
                lastShowSafetyWarningDay = roundDate(new Date(lastShowSafetyWarningTime));
            }

            String action = SystemConfigModel.getSafetyWarningActionParams();
            int frequency = SystemConfigModel.getSafetyWarningFrequency();
            // An empty action or a frequency of zero or less disables the warning.
            if (TextUtils.isEmpty(action) || frequency <= 0) return;


            // Example: frequency 3, last shown on the 1st; on the 4th the gap is 3 and the warning
            // opens, while on the 3rd it is 2 and nothing happens.
            if(distanceDays(roundDate(new Date()), lastShowSafetyWarningDay) >= frequency){
                // Registered before invoke, so the listener is in place before the action can
                // finish.
                OnActivityFinishController.pushListener(onShowSafetyWarningActivityFinishListener);
                Map<String, String> params = new HashMap<String, String>();
                params.put("hasOperate", "0");
                params.put("hasClose", "0");
                ModuleApiManager.getDiscoveryApi().invoke(context, action, params);
                isSafetyWarningShowing = true;
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            // Any failure clears the flag, the cached day and the listener, so a later call starts
            // from scratch.
            reset();
        }
    }

    /**
     * The name includes the user id, so each account keeps its own last-shown time.
     */
    protected static SharedPreferences getSharedPreferences(){
        return  BaseApplication.Instance.getSharedPreferences("SafetyWarning_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), Context.MODE_PRIVATE);
    }

    static protected int distanceDays(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);
        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);
        if (year1 > year2) {
            int tempyear = year1;
            int tempday = day1;
            year1 = year2;
            day1 = day2;
            year2 = tempyear;
            day2 = tempday;
        }
        int ret;
        if (year1 == year2) {
            ret = day2 - day1;
        } else {
            int dayCount = 0;
            // Adds each whole year's length using Gregorian leap rules; e.g. day 365 of 2023 to
            // day 2 of 2024 gives 365 + 2 - 365 = 2.
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)
                    dayCount += 366;
                else
                    dayCount += 365;
            }
            ret = dayCount + (day2 - day1);
        }
        return Math.abs(ret);
    }

    protected static Date roundDate(Date date){
        Calendar inputCale = Calendar.getInstance();
        inputCale.setTime(date);

        Calendar cale = Calendar.getInstance();
        // Starting from the epoch sets the time of day to the epoch's local time, so all inputs on
        // one day map to one instant.
        cale.setTime(new Date(0));
        cale.set(inputCale.get(Calendar.YEAR), inputCale.get(Calendar.MONTH), inputCale.get(Calendar.DATE));
        return cale.getTime();
    }


    protected static OnActivityFinishController.IOnActivityFinishListener onShowSafetyWarningActivityFinishListener = new OnActivityFinishController.IOnActivityFinishListener(){

        @Override
        public boolean onBackPressed() {
            return true;
        }

        @Override
        public void onFinish() {
            isSafetyWarningShowing = false;
            lastShowSafetyWarningDay = roundDate(new Date());
            // commit writes synchronously before returning.
            getSharedPreferences().edit().putLong("lastShowSafetyWarningTime", lastShowSafetyWarningDay.getTime()).commit();
        }
    };

    /**
     * The next tryShowSafetyWarning then reloads the last day from the current user's preferences.
     */
    public static void reset(){
        isSafetyWarningShowing = false;
        lastShowSafetyWarningDay = null;
        OnActivityFinishController.removeListener(onShowSafetyWarningActivityFinishListener);
    }
}
