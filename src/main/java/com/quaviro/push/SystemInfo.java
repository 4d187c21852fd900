package com.quaviro.push;

import android.text.TextUtils;

/**
 * Which maker's system the phone runs, from the system properties each maker sets.
 */
public class SystemInfo {
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_FLYME = "sys_flyme";
    public static final String SYS_OPPO = "sys_oppo";
    public static final String SYS_VIVO = "sys_vivo";
    public static final String SYS_OTHER = "sys_other";

    public static String getSystem() {
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", null)))
            return SYS_EMUI;
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", null)))
            return SYS_MIUI;
        if (String.valueOf(getSystemProperty("ro.build.display.id", "")).toLowerCase().contains("flyme"))
            return SYS_FLYME;
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom", null)))
            return SYS_OPPO;
        if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version", null)))
            return SYS_VIVO;
        return SYS_OTHER;
    }

    /** A system property, or def when it is unset or can't be read. */
    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            String value = (String) clazz.getMethod("get", String.class).invoke(null, key);
            return TextUtils.isEmpty(value) ? def : value;
        } catch (Throwable e) {
            return def;
        }
    }
}
