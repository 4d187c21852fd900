package net.lanvevan.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Activity helpers.
 */
public class ActivityUtil {

    /** Whether the activity of that class name is on top of this app's task. */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        for (ActivityManager.AppTask task : tasks) {
            ComponentName top = task.getTaskInfo().topActivity;
            if (top != null && className.equals(top.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
