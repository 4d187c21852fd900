/*
 * Thin static wrapper around the platform input method service; because the class has the same
 * name, it refers to the platform class by its full name. The service is fetched once from the
 * application context and cached. Hiding works from an activity's window token, while showing
 * works from a view.
 */
package com.quaviro.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quaviro.sled.BaseApplication;

public class InputMethodManager {
    protected static android.view.inputmethod.InputMethodManager imm = null;
    public static android.view.inputmethod.InputMethodManager  getInputMethodManager(Context context) {
        if (imm == null) {
            imm = (android.view.inputmethod.InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    public static android.view.inputmethod.InputMethodManager getInputMethodManager() {
        return getInputMethodManager(BaseApplication.Instance);
    }

    /** Hides the soft keyboard of the activity in front, if there is one. */
    public static void hideSoftInputFromWindow(){
        if (BaseApplication.currentActivity != null)
            hideSoftInputFromWindow(BaseApplication.currentActivity);
    }

    public static void hideSoftInputFromWindow(Context context){
        // The cast requires an Activity, and any other Context fails here with ClassCastException.
        // The decor view's token identifies that activity's window.
        Activity activity = (Activity) context;
        getInputMethodManager(context).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),0);
    }

    public static void showSoftInput(View view) {
        showSoftInput(view, 0);
    }

    private static void showSoftInput(View view, int showFlag) {
        getInputMethodManager(view.getContext()).showSoftInput(view, showFlag);
    }
}
