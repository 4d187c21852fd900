package com.quaviro.sled.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, in the order they were created. BaseActivity adds itself in onCreate
 * and removes itself in onDestroy; logout, exit and config reloads walk the list to finish them.
 */
public class ActivityManager {
    protected static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        if (!activities.contains(activity))
            activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The list itself, not a copy: callers that finish or remove while walking it take a copy first.
     */
    public static List<Activity> getActivities() {
        return activities;
    }

    public static void clear() {
        activities.clear();
    }

    public static void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing())
                activity.finish();
        }
        activities.clear();
    }
}
