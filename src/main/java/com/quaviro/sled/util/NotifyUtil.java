package com.quaviro.sled.util;

/** The text of the discovery tab's microblog badge, kept until the tab has shown it. */
public class NotifyUtil {
    protected static volatile String dcDynamicText = "";

    public static String getDcDynamicText() {
        return dcDynamicText;
    }

    public static void refreshDcDynamicText(String text) {
        dcDynamicText = text == null ? "" : text;
    }
}
