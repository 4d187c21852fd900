package com.quaviro.sled.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Starting the app's services only once.
 */
public class ServiceHelper {

    public static boolean isRunning(Context context, Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceClass.getName().equals(info.service.getClassName()))
                    return true;
            }
        }
        return false;
    }

    public static void startIfNotRunning(Context context, Class<? extends Service> serviceClass) {
        if (!isRunning(context, serviceClass))
            context.startService(new Intent(context, serviceClass));
    }
}
