// Stand-in for the Weibo SDK's LogUtil: the stand-in always logs.
package com.sina.weibo.sdk.utils;

public class LogUtil {
    public static void enableLog() {
    }
}
