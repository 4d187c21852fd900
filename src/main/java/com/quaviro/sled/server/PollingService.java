/*
 * Runs as a foreground service that shows a low-importance notification and asks ScheduleAction to
 * sync exchange schedules every five minutes from a background thread, until the service is
 * destroyed. onCreate builds the notification and attaches a tap intent that opens the welcome
 * activity. It then calls startForeground and starts the loop. onDestroy clears the isPolling
 * flag, which the loop checks between rounds.
 */
package com.quaviro.sled.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.quaviro.sled.action.ScheduleAction;
import com.quaviro.sled.home.R;

/**
 * 后台轮询服务
 */
public class PollingService extends Service {

    private static final String TAG = "PollingService";
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private Notification notification = null;
    /**
     * The int value is the foreground notification id. Its string form is the channel id used both
     * for the channel and for the builder, so the notification is posted to that channel.
     */
    int channelId = 23123123;
    private NotificationManager notificationManager = null;
    private NotificationChannel channel;
    public  static   int i=1;

    public PollingService() {
    }

    public Notification.Builder builder ;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate 创建service be called");
        // Notification channels exist only from API 26 (O), so on older releases the builder is
        // created without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = new NotificationChannel(channelId + "", NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            }
            builder = new Notification.Builder(this, channelId + "");
            builder.setChannelId(channelId + "");
        } else {
            builder = new Notification.Builder(this);
        }

        builder
                .setSmallIcon(R.drawable._app_icon_notification)
                .setContentTitle("时信+")
                .setTicker("时信+")
                .setContentText("欢迎使用");

        // On API 26 and above, the channel is registered here, before startForeground posts the
        // notification, so the channel exists when the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = builder.build();
            notificationManager.createNotificationChannel(channel);
        } else {
            notification = builder.getNotification();
        }

        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(this, "com.quaviro.sled.activity.WelcomeActivity");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification brings up the welcome activity. FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android releases, and FLAG_UPDATE_CURRENT refreshes an existing
        // PendingIntent with request code 0.
        notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Puts the service in the foreground so it keeps running while the app is in the
        // background, and does so before polling begins.
        startForeground(channelId, notification);
        polling();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system recreates the service and redelivers the last start
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind be called");
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop sees this only after its current sleep and sync finish, so it can keep running
        // for up to five more minutes.
        isPolling = false;
        Log.d(TAG, "服务被杀了");
    }

    private boolean isPolling = true;

    public void polling() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sleep comes first, so the first sync runs 300000 ms (five minutes) after
                // onCreate rather than at once. Any exception, including an interrupt during the
                // sleep, is printed and the loop carries on.
                while (isPolling) {
                    try {
                        Thread.sleep(5 * 60 * 1000);
                        ScheduleAction.getInstance().syncExchangeSchedule(PollingService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
