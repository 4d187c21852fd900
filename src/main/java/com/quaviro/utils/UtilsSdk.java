package com.quaviro.utils;

import android.app.Application;

/** The application that the utils layer works in; set once at start. */
public class UtilsSdk {
    public static Application application;

    public static void init(Application application) {
        UtilsSdk.application = application;
    }
}
