/*
 * Holds one process-wide, replaceable function that builds the Intent for starting the main entry
 * from an Activity and an EntryInfo. Callers set it before reading it.
 */
package com.quaviro.nativeplugin.activity;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.utils.Method;

public class StartMainEntryActivityMethod {

    /**
     * Static and null until set; the getter returns whatever was set last, including null.
     */
    private static Method.Func2<Activity, EntryInfo, Intent> startMainEntryIntentCreatorMethod;

    public static void setStartMainEntryIntentCreatorMethod(Method.Func2<Activity, EntryInfo, Intent> method) {
        startMainEntryIntentCreatorMethod = method;
    }

    public static Method.Func2<Activity, EntryInfo, Intent> getStartMainEntryIntentCreatorMethod() {
        return startMainEntryIntentCreatorMethod;
    }
}
