/*
 * Static helpers for null-tolerant map and value access and for lenient conversion of loosely
 * typed values, such as parsed JSON, into Boolean, Date, Integer, Long, Double, Float and other
 * Number types. They also format file sizes and progress, and include a few Android process and
 * phone-call helpers. Most converters return a supplied default instead of throwing when input is
 * null or cannot be parsed. The current process name is cached in a static field after its first
 * successful lookup.
 */
package com.quaviro.sled.util;
import com.quaviro.utils.permissions.PermissionDetector;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Util {
    /**
     * Null until getCurProcessName finds this process; later calls then reuse it.
     */
    protected static String curProcessName = null;
    static public <V> V getMapValue(Map map, Object key, V def){
        if( map == null )
            return def;
        // containsKey is checked, so a key mapped to null returns null, not def; the cast is
        // unchecked, so a wrong type shows up as a ClassCastException only where the caller uses
        // the result.
        if(map.containsKey(key)) {
            return (V)map.get(key);
        }
        return def;
    }

    static public String toString(Object obj) {
        // JSONObject.NULL, the JSON null marker, is treated like Java null and gives an empty
        // string.
        if(obj == null || obj == JSONObject.NULL)
            return "";
        return obj.toString();
    }

    static public <T> T def(T obj, T def) {
        if(obj == null){
            return def;
        }
        return obj;
    }

    /**
     * curVal = root;
     * while(curVal != null && judge(curVal))
     *      curVal = handler(curVal)
     */
    public static <T> void incursive(T root, Method.Func1<T, Boolean> judge, Method.Func1<T, T> handler) {
        // Stops when judge rejects the current value or handler returns null; a null root runs
        // nothing. Example: root 5, judge x>0 and handler x-2 handle 5, 3 and 1, then stop when
        // judge rejects -1.
        T curVal = root;
        while (curVal != null) {
            if(!judge.invoke(curVal)) {
                break;
            }
            curVal = handler.invoke(curVal);
        }
    }

    /**
     * 格式化单位
     */
    static public String FormatFileSize(float size) {
        // Units step by 1024 and the value is divided by the unit before formatting: 1536 gives
        // "1.50 K" and 1048576 gives "1.00 M". String.format uses the default locale, so the
        // decimal mark may be a comma.
        if(size >= 1024 * 1024 * 1024) {
            return String.format("%.2f G", size / (1024 * 1024 * 1024));
        } else if(size >= 1024 * 1024) {
            return String.format("%.2f M", size / (1024 * 1024));
        } else if(size >= 1024) {
            return String.format("%.2f K", size / 1024);
        } else {
            return String.format("%.2f b", size);
        }
    }
    public static String getCurProcessName(Context context) {
        // If no running process matches, the field stays null, "" is returned and the next call
        // searches again.
        if(curProcessName == null) {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    curProcessName = appProcess.processName;
                    break;
                }
            }
        }

        return curProcessName == null ? "" : curProcessName;
    }

    public static int getProgress(long bytesCurrent, long bytesTotal) {
        // Multiplying by 100.0 keeps the division in floating point, so 512 of 2048 gives 25. A
        // total of 0 gives 0 when nothing is done yet and, through the clamp below, 100 otherwise.
        int result = (int)(bytesCurrent * 100.0 / bytesTotal);
        if(result > 100) {
            result = 100;
        }
        return result;
    }

    public static Boolean getBoolean(Object obj) {
        return getBoolean(obj, false);
    }

    public static Boolean getBoolean(Object obj, Boolean def) {
        Boolean result = def;
        if(obj != null) {
            try {
                // A Boolean passes straight through; anything else fails the cast and is matched
                // as text, where only "1" or "true" in any case count as true and other text gives
                // false rather than def. def is used only for null.
                result = (Boolean)obj;
            }catch (Exception e) {
                String text = obj.toString().toLowerCase();
                result = text.equals("1") || text.equals("true");
            }
        }

        return result;
    }

    public static Date getDate(Object obj) {
        return getDate(obj, null);
    }

    public static Date getDate(Object obj, Date def) {
        Date result = def;
        if(obj != null) {
            // Date and Long are taken directly, a Long as epoch milliseconds; other types such as
            // Integer keep def.
            if(obj instanceof Date) {
                result = (Date)obj;
            }else if(obj instanceof Long) {
                try {
                    result = new Date((long)obj);
                }catch (Exception e) {
                }
            }else if(obj instanceof String) {
                String text = (String)obj;
                try{
                    // Digit-only text is read as epoch milliseconds first; otherwise the AppGlobal
                    // formats are tried in the order sdf1, sdfGMT, sdf3, sdf2, sdf4, and the first
                    // that parses without throwing wins. If none does, def is returned.
                    result = new Date(Long.parseLong(text));
                }catch (Exception e) {
                    try{
                        result = AppGlobal.sdf1.parse(text);
                    }catch (Exception ee) {
                        try{
                            result = AppGlobal.sdfGMT.parse(text);
                        }catch (Exception eee) {
                            try{
                                result = AppGlobal.sdf3.parse(text);
                            }catch (Exception eeee) {
                                try{
                                    result = AppGlobal.sdf2.parse(text);
                                }catch (Exception eeeee) {
                                    try{
                                        result = AppGlobal.sdf4.parse(text);
                                    }catch (Exception e5) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public static Integer getInteger(Object obj) {
        return getInteger(obj, null);
    }


    public static Integer getInteger(Object obj, Integer def) {
        Integer result;
        // When obj is null, obj.toString() throws inside the try, so def is returned. Decimal text
        // such as "1.5" also gives def.
        if(obj instanceof Integer) {
            result = (Integer)obj;
        }else {
            result = def;
            try {
                result = Integer.parseInt(obj.toString());
            }catch (Exception e) {
            }
        }

        return result;
    }

    public static Long getLong(Object obj) {
        return getLong(obj, null);
    }

    public static Long getLong(Object obj, Long def) {
        Long result;
        // A Long passes through; any other value, including an Integer, is parsed from its text,
        // so Integer 5 becomes 5L while "5.0" or null gives def.
        if(obj instanceof Long) {
            result = (Long)obj;
        }else {
            result = def;
            try {
                result = Long.parseLong(obj.toString());
            }catch (Exception e) {
            }
        }

        return result;
    }
    public static Double getDouble(Object obj) {
        return getDouble(obj, null);
    }

    public static Double getDouble(Object obj, Double def) {
        Double result;
        // Parsing the text converts strings such as "2.5" and other Number types, so Integer 3
        // becomes 3.0; null or unparseable text keeps def.
        if(obj instanceof Double) {
            result = (Double)obj;
        }else {
            result = def;
            try {
                result = Double.parseDouble(obj.toString());
            }catch (Exception e) {
            }
        }

        return result;
    }

    public static Float getFloat(Object obj) {
        Double result = getDouble(obj, null);
        // Narrowed from the Double result, so values beyond float range become infinity and null
        // stays null.
        return result == null ? null : result.floatValue();
    }



    static public void callPhone(final Context context, final String tel) {
        try {
            String tmpTel = tel;
            // The tel: scheme is added unless it is already present in any letter case, so "12345"
            // becomes "tel:12345".
            if (!tmpTel.toLowerCase().startsWith("tel:")) {
                tmpTel = "tel:" + tmpTel;
            }
            final String finalTel = tmpTel;
            // The call is placed only from the success callback, once CALL_PHONE is granted; a
            // SecurityException raised while setting this up shows a localized toast instead.
            new PermissionDetector(context).setSuccessCallback(new Method.Action() {
                @Override
                public void invoke() {

                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(finalTel));
                    context.startActivity(callIntent);
                }
            }).requestEach("android.permission.CALL_PHONE");
        }catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(context, UITools.getLocaleTextResource(R.string.get_execute_permission_fail), Toast.LENGTH_LONG).show();
        }
    }

    /** 判断进程是否活动 */
    public static boolean isProcessRunning(String process) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager)
                BaseApplication.Instance.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 500 running tasks are examined, and a task matches when its base activity
        // belongs to the given package name.
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(500);
        for (ActivityManager.RunningTaskInfo rti : list) {
            if (process.equals(rti.baseActivity.getPackageName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static boolean equals(Object a, Object b) {
        // Null-safe equality: two nulls are equal, while a null and a non-null are not.
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object ...data){
        // The varargs array is hashed element by element, so equal argument lists give equal
        // hashes.
        return Arrays.hashCode(data);
    }

    /** 把数字安全转换为指定的包装类型(如gson解析得到的Double)，避免直接强转出现ClassCastException；小数转整型会截断 */
    public static <T extends Number> T safeNumber(Object value, Class<T> clazz){
        if(!(value instanceof Number)) throw new RuntimeException(String.format("%s is not number", value));
        Number number = (Number)value;
        // A value already of the requested class is returned as it is; otherwise the first
        // matching wrapper type below converts it. Example: Double 3.9 with Integer.class gives 3,
        // and a non-Number value throws RuntimeException.
        if(clazz.isInstance(value)) return (T) number;
        if(clazz.isAssignableFrom(Short.class)) return (T) Short.valueOf(number.shortValue());
        if(clazz.isAssignableFrom(Byte.class)) return (T) Byte.valueOf(number.byteValue());
        if(clazz.isAssignableFrom(Integer.class)) return (T) Integer.valueOf(number.intValue());
        if(clazz.isAssignableFrom(Long.class)) return (T) Long.valueOf(number.longValue());
        if(clazz.isAssignableFrom(Float.class)) return (T) Float.valueOf(number.floatValue());
        if(clazz.isAssignableFrom(Double.class)) return (T) Double.valueOf(number.doubleValue());
        return (T) number;
    }
}
