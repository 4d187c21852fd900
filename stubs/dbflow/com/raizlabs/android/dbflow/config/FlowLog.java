// Stand-in for DBFlow 3.x's FlowLog: logging of the library above a minimum level.
package com.raizlabs.android.dbflow.config;

import android.util.Log;

public class FlowLog {
    public enum Level {
        V, D, I, W, E, WTF
    }

    private static Level level = Level.E;

    public static void setMinimumLoggingLevel(Level minimumLevel) {
        level = minimumLevel;
    }

    static void log(Level logLevel, String message, Throwable throwable) {
        if (logLevel.ordinal() >= level.ordinal()) {
            Log.println(Log.VERBOSE + logLevel.ordinal(), "FlowLog", message + (throwable == null ? "" : "\n" + Log.getStackTraceString(throwable)));
        }
    }
}
