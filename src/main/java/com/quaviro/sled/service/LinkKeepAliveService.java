/*
 * Keeps the app process running in the background. Creation acquires a wake lock, each start
 * promotes the service to the foreground with a notification that opens MainActivity, and
 * destruction cancels a notification and releases the lock. The wake lock is therefore held from
 * onCreate until onDestroy.
 */
package com.quaviro.sled.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.R;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;

import java.util.Random;

public class LinkKeepAliveService extends Service {
    private static final String TAG = "LinkKeepAliveService";
    private NotificationManager nm;
    private String STATUS_CHANNEL_ID = AppGlobal.packageName + " LinkKeepAliveId";
    private String STATUS_CHANNEL_NAME = AppGlobal.packageName + "LinkKeepAliveName";
    private int STATUS_NOTIFICATION_ID = 6535;
    private String newWakeLockName = "new_wake_lock_name";
    PowerManager.WakeLock wakeLock = null;

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogPrint.debug(TAG, "onStartCommand");
        // Every start calls startForeground with id 1, so repeated starts replace the same
        // notification instead of adding new ones.
        startForeground(1, initNotify());
        return 1;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onDestroy() {
        NotificationManager notificationManager = this.nm;
        if (notificationManager != null) {
            notificationManager.cancel(this.STATUS_NOTIFICATION_ID);
        }
        releaseWakeLock();
        super.onDestroy();
    }

    private Notification initNotify() {
        String CHANNEL_ID = AppGlobal.packageName + " Channel Id";
        String CHANNEL_NAME = AppGlobal.packageName + "Channel Name";
        String contentText = "\u8fd0\u884c\u4e2d";
        // The manager is kept in nm so that onDestroy can cancel through it; before any start it
        // stays null and onDestroy skips the cancel.
        this.nm = (NotificationManager) BaseApplication.Instance.getSystemService("notification");
        // Notification channels exist from API 26 on; NotificationCompat ignores the channel id on
        // earlier releases.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, 4);
            this.nm.createNotificationChannel(mChannel);
        }
        // Tapping the notification launches MainActivity.
        PendingIntent pi = PendingIntent.getActivity(BaseApplication.Instance, -1, new Intent(this, MainActivity.class), 0);
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(BaseApplication.Instance, CHANNEL_ID).setAutoCancel(true).setSmallIcon(R.drawable._app_icon).setContentTitle(UITools.getLocaleTextResource(R.string._app_name, new Object[0])).setContentText(contentText).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL).setContentIntent(pi);
        return notifyBuilder.build();
    }

    /**
     * The field is cleared after release, so a later call finds null and does not release the lock
     * twice.
     */
    private void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            wakeLock.release();
            this.wakeLock = null;
        }
    }

    private void acquireWakeLock() {
        // This guard keeps at most one lock per service instance.
        if (this.wakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) getSystemService("power");
        // The random number appended to the tag keeps the tags of separate service instances
        // distinct.
        this.wakeLock = pm.newWakeLock(536870913, AppGlobal.packageName + this.newWakeLockName + new Random().nextInt());
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }
}
