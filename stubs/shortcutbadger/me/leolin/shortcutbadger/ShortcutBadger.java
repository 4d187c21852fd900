// Stand-in for ShortcutBadger (the served 1.1.22 lacks applyCount(Context, int, Notification)):
// puts the count on the notification, which launchers since Android 8 show as the badge, and
// sends the badge broadcast that other launchers read.
package me.leolin.shortcutbadger;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ShortcutBadger {

    private ShortcutBadger() {
    }

    public static boolean applyCount(Context context, int badgeCount, Notification notification) {
        if (notification != null) {
            notification.number = badgeCount;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch == null ? null : launch.getComponent();
        if (launcher == null) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
        return true;
    }
}
