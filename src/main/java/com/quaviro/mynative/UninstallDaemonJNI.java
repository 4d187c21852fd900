package com.quaviro.mynative;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a native daemon for this package and records its pid in the "process" preferences so
 * later starts can detect it is still running.
 */
public class UninstallDaemonJNI {

    static {
        // Lib的前缀,名称,.so扩展
        System.loadLibrary("my-uninstall-daemon");

    }

    /**
     * Skips native init when the stored pid still shows up in ps as a child of this process or of
     * pid 1. Otherwise it starts init and stores the returned pid only if it is non-empty and not
     * "0".
     */
    public static void start(Context context, String sdcardPath) {
        SharedPreferences sp = context.getSharedPreferences("process", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Defaults to "0", which never matches a ps pid, so the first run always reaches init.
        String pid = sp.getString("pid", "0");

        if (checkChildProcess(context, pid)) {
            Log.i("OnAppUninstall", "UninstallDaemon Running");
            return;
        } else {
            Log.i("OnAppUninstall", "UninstallDaemon start");
            pid = init(context.getPackageName(), sdcardPath);
            if (pid != null && !pid.equals("") && !pid.equals("0")) {
                Log.i("OnAppUninstall", "UninstallDaemon pid-->" + pid);
                editor.putString("pid", pid);
                // commit() writes synchronously, so the pid is stored before start returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns the current user's serial number as a string, or null if the user service or any
     * reflective step is unavailable.
     */
    private static String getUserSerial(Context ctx) {
        // invokes userManager.getSerialNumberForUser(Process.myUserHandle()) via reflection
        Object userManager = ctx.getSystemService("user");
        if (null == userManager) return null;

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            return String.valueOf(userSerial);
        } catch (NoSuchMethodException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }
        return null;
    }

    public static native String init(String packageName, String sdcardPath);

    /**
     * Parses ps output and collects entries named after this package whose parent is either this
     * process or pid 1. Returns true only if one of them has the pid mpid.
     */
    private static boolean checkChildProcess(Context context, String mpid) {
        boolean resflag = false;
        int mypid = android.os.Process.myPid();
        Log.i("OnAppUninstall", "mypid-->" + mypid);
        BufferedReader in = null;
        long starttime = System.currentTimeMillis();

        List<Map<String, String>> listdata = new ArrayList<Map<String, String>>();
        try {

            Process p = Runtime.getRuntime().exec("ps");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            boolean headerSkipped = false;
            while ((line = in.readLine()) != null) {
                // skip the header line
                if (!headerSkipped) {
                    headerSkipped = true;
                    continue;
                }
                // Collapses runs of spaces so split gives one column per field, with pid at index
                // 1, parent pid at 2 and name at 8.
                line = line.replaceAll(" +", " ");

                String[] columns = line.split(" ");
                System.out.println(context.getPackageName());
                // A row with fewer than nine fields throws ArrayIndexOutOfBoundsException, which
                // the IOException handler does not catch.
                System.out.println(columns[8]);
                // A parent of "1" also matches, because a daemon whose parent has exited gets
                // reparented to init.
                if (columns[8].trim().equals(context.getPackageName().trim()) && (columns[2].trim().equals(mypid + "") || columns[2].trim().equals("1"))) {
                    Log.i("OnAppUninstall", "get it");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("pid", columns[1]);
                    map.put("pname", columns[8]);
                    listdata.add(map);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long endtime = System.currentTimeMillis();
        long spendtime = endtime - starttime;
        for (int i = 0; i < listdata.size(); i++) {
            if(listdata.get(i).get("pid").equals(mpid)){
                resflag = true;
            }else{
                // Matching entries with a different pid are logged as warnings but do not change
                // the result.
                Log.w("OnAppUninstall", UITools.getLocaleTextResource(R.string.log_uninstallDaemon) + listdata.get(i).get("pid") + " " + listdata.get(i).get("pname"));
            }
            Log.i("OnAppUninstall", listdata.get(i).get("pid") + " " + listdata.get(i).get("pname"));
        }
        Log.i("OnAppUninstall", "spendtime-->" + spendtime);
        return resflag;
    }
}
