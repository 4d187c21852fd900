/*
 * Logs through android.util.Log at debug, warning and error levels, each gated by the
 * LOG_PRINT_ENABLED switch plus a per-level flag. Every message is prefixed with the file and line
 * of the calling code. Overloads forward to one full method per level, which finds that caller by
 * walking a fresh stack trace past each frame whose file name contains LogPrint. Toasts have their
 * own flag, off by default.
 */
package com.quaviro.utils;
import com.quaviro.sled.util.ArrayUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 *
 * 控制日志打印工具
 *
 */
public class LogPrint {
    public static boolean time = true;
    public static boolean debug = true;
    public static boolean warning = true;
    public static boolean error = true;
    public static boolean toast = false;
    public static boolean LOG_PRINT_ENABLED = true;

    public static void toast(Context context, String text){
        if(LogPrint.toast){
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void mark(){
        if (LOG_PRINT_ENABLED && LogPrint.debug) {
            // Index 1 is the method that called mark, since index 0 is mark itself; the message is
            // empty, so only the location is logged.
            StackTraceElement line = new Throwable().getStackTrace()[1];
            if (line != null) {
                LogPrint.debug("DEBUG", "[" + line.getFileName() + ":" + line.getLineNumber() + "]: ");
            }
        }
    }

    public static void debug(Object message){
        LogPrint.debug(null, message);
    }

    public static void debug(String tag, Object message, Object...args){
        if (LOG_PRINT_ENABLED && LogPrint.debug){
            String logTag = TextUtils.isEmpty(tag) ? "DEBUG" : tag;

            Throwable throwable = new Throwable();
            StackTraceElement line ;

            // Starts at 1 to skip this method's own frame. Example: debug("x") gives frames
            // debug(String, Object, Object...), then debug(Object), then the caller; the loop
            // reads debug(Object), sees LogPrint in its file name, and stops on the caller.
            int i = 1;
            do{
                line = throwable.getStackTrace()[i];
                i++;
            } while(line != null && line.getFileName() != null && line.getFileName().contains("LogPrint"));

            // When ArrayUtil reports args as empty, the message is joined by concatenation without
            // String.format.
            if (ArrayUtil.isEmpty(args)) {
                Log.d(logTag, "[" + line.getFileName() + ":" + line.getLineNumber() + "]: " + message);
            } else {
                Log.d(logTag, "[" + line.getFileName() + ":" + line.getLineNumber() + "]: " + String.format(message.toString(), args));
            }
        }
    }

    public static void warning(Object message){
        LogPrint.warning(null, message);
    }

    public static void warning(String tag, Object message){
        // Passes a null throwable, so no stack trace is attached to the warning.
        LogPrint.warning(tag, message, null);
    }

    public static void warning(String tag, Object message, Throwable throwable){
        if (LOG_PRINT_ENABLED && LogPrint.warning){
            String logTag = TextUtils.isEmpty(tag) ? "WARNING" : tag;

            Throwable throwable1 = new Throwable();
            StackTraceElement line ;

            int i = 1;
            do{
                line = throwable1.getStackTrace()[i];
                i++;
            } while(line != null && line.getFileName() != null && line.getFileName().contains("LogPrint"));

            Log.w(logTag, "[" + line.getFileName() + ":" + line.getLineNumber() + "]: " +  message, throwable);
        }
    }

    public static void error(Object message){
        LogPrint.error(null, message, null);
    }

    public static void error(String tag, Object message){
        LogPrint.error(tag, message, null);
    }

    public static void error(String tag, Object message, Throwable throwable){
        if (LOG_PRINT_ENABLED && LogPrint.error){
            String logTag = TextUtils.isEmpty(tag) ? "ERROR" : tag;

            Throwable throwable1 = new Throwable();
            StackTraceElement line ;

            int i = 1;
            do{
                line = throwable1.getStackTrace()[i];
                i++;
            } while(line != null && line.getFileName() != null && line.getFileName().contains("LogPrint"));

            Log.e(logTag, "[" + line.getFileName() + ":" + line.getLineNumber() + "]: " +  message, throwable);
        }
    }
}
