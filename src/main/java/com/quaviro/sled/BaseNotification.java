/*
 * Serves as the base for app notifications: each instance takes a unique id from a static counter
 * when it is created. The Notification is built lazily by the subclass's createNotification on the
 * first notifyTo, then posted or cancelled under that id. Static helpers create channels on
 * Android O and later and return NotificationCompat builders bound to BaseApplication.Instance, so
 * they need that instance to be set.
 */
package com.quaviro.sled;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public abstract class BaseNotification {
    protected Context context;
    protected NotificationManager notificationManager;
    protected static int NOTIFICATION_ID = 1;
    protected static int NOTIFICATION_CHANNEL_ID = 1;
    protected int id_2;
    protected Notification notification;
    public BaseNotification(Context context)
    {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids are handed out as 1, 2, 3 and so on within a process. The counter is not saved, so
        // it starts again at 1 after a restart.
        id_2 = NOTIFICATION_ID++;
    }

    public void notifyTo()
    {
        try {
            // Once built, the same Notification object is reposted on later calls, since
            // createNotification is not called again while the field is non-null. Exceptions are
            // only logged.
            if (notification == null)
                notification = createNotification();
            notificationManager.notify(id_2, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel()
    {
        notificationManager.cancel(id_2);
    }

    protected abstract Notification createNotification();


    public static NotificationCompat.Builder newNotificationCompatBuilder()
    {
        return newNotificationCompatBuilder("Normal", true);
    }

    /**
     * Before Android O the builder has no channel. From O on, a channel named after channelId is
     * created with high importance and the builder is tied to its id.
     */
    public static NotificationCompat.Builder newNotificationCompatBuilder(String channelId, boolean hasSound)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NOTIFICATION_CHANNEL_ID++;
            NotificationChannel channel = createChannel(channelId, hasSound);
            return new NotificationCompat.Builder(BaseApplication.Instance, channel.getId());
        }
        else
            return new NotificationCompat.Builder(BaseApplication.Instance);
    }

    public static void initNormalChannel()
    {
        createChannel("Normal", true);
    }

    protected static NotificationChannel createChannel(String channelId, boolean hasSound)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId, NotificationManager.IMPORTANCE_HIGH);
            // Passing null clears the channel's sound; otherwise the channel keeps the default
            // sound.
            if(!hasSound)
                channel.setSound(null, null);
            NotificationManager manager = (NotificationManager) BaseApplication.Instance.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            return channel;
        }
        return null;
    }
}
