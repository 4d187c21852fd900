/*
 * Serves as the shared application base, on top of RePluginApplication, holding process-wide
 * statics: the instance, a main-thread handler, a cache and the current activity. It wraps
 * LocalBroadcastManager for in-app broadcasts. Its toast helpers hop to the main thread through
 * uiHandler when called from other threads. onCreate must run before any of these statics or the
 * broadcast methods are used. exit() cancels notifications, finishes the tracked activities and
 * ends the process after a one-second delay.
 */
package com.quaviro.sled;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.util.ACache;
import com.qihoo360.replugin.RePluginApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseApplication extends RePluginApplication {
    public static BaseApplication Instance;
    public static final String APP_EXIT_ACTION = "APP_EXIT_ACTION";
    static public com.quaviro.sled.util.ACache aCache;
    public static Handler uiHandler;
    public static Activity currentActivity;
    protected LocalBroadcastManager localBroadcastManager;
    private ExecutorService mThreadPool;
    @Override
    public void onCreate() {
        // Instance is set before super.onCreate, so it is already available while the superclass
        // initializes.
        Instance = this;
         super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper and posts
        // to it run on the UI thread.
        uiHandler = new Handler();

        aCache = ACache.get(Instance);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    /**
     * The pool is created on the first call and the same cached pool is returned on every later
     * call.
     */
    public ExecutorService getThreadPool(){
        if(mThreadPool == null){
            synchronized (this){
                mThreadPool = Executors.newCachedThreadPool();
            }
        }
        return mThreadPool;
    }
    public void postToast(int resId, final int duration){
        postToast(getInstanceResources().getString(resId), duration);
    }
    public void postToast(final String text, final int duration)
    {
        // On the main thread the toast shows right away. From any other thread it is posted to
        // uiHandler, which needs onCreate to have run.
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            Toast.makeText(this, text, duration).show();
        }
        else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.this, text, duration).show();
                }
            });
        }
    }

    protected void postTopToastCore(String text, int duration)
    {
        Toast toast = Toast.makeText(this, text, duration);
        // Gravity.TOP with x offset 1 and y offset 16 places the toast near the top of the screen
        // instead of the default bottom position.
        toast.setGravity(Gravity.TOP, 1, 16);
        toast.show();
    }

    public void postTopToast(final String text, final int duration)
    {
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            postTopToastCore(text, duration);
        }
        else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    postTopToastCore(text, duration);
                }
            });
        }
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        // Notifications are cancelled and tracked activities finished first. A separate thread
        // then waits one second before System.exit(0), giving the finishing activities time
        // without blocking the caller.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        for (Activity activity : ActivityManager.getActivities()) {
            activity.finish();
        }
        ActivityManager.clear();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        }).start();
    }

    public void sendLocalBroadcast(Intent intent)
    {
        localBroadcastManager.sendBroadcast(intent);
    }

    public void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localBroadcastManager.registerReceiver(receiver, filter);
    }
    public void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Resolves resources through the application context and needs Instance to have been set by
     * onCreate.
     */
    public static Resources getInstanceResources()
    {
        return Instance.getApplicationContext().getResources();
    }
}
