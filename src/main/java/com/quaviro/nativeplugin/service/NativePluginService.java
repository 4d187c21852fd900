/*
 * Hosts plugin entry services inside an Android Service. onCreate restarts each entry saved by
 * EntryServiceManager, and START or STOP intents carrying an EntryInfo extra add or remove one
 * entry. Returning START_STICKY lets the system recreate the service after a kill, which runs
 * onCreate again and restarts the saved entries. Below Android O, each creation also sets a
 * one-shot alarm that sends KEEP_ALIVE to this service 30 seconds later.
 */
package com.quaviro.nativeplugin.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.quaviro.nativeplugin.EntryInfo;

import java.util.ArrayList;

public class NativePluginService extends Service {
    public static final String COMMAND_START_SERVICE = "START";
    public static final String COMMAND_STOP_SERVICE = "STOP";
    public static final String COMMAND_KEEP_ALIVE_SERVICE = "KEEP_ALIVE";
    public static final String COMMAND_INTENT_ENTRY_INFO = "entryInfo";

    /**
     * This is not the object returned by getInstance(), but it shares the same persisted list in
     * ACache.
     */
    protected static EntryServiceManager entryServiceManager = new EntryServiceManager();

    @Override
    public void onCreate() {
        super.onCreate();
        ArrayList<EntryInfo> services = entryServiceManager.getRunningServices();
        for(EntryInfo entryInfo : services){
            // startService is used rather than addService, so saved entries are restarted without
            // being stored again.
            entryServiceManager.startService(entryInfo);
        }
        this.startKeepAliveAlarm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopKeepAliveAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // After a sticky restart the intent can be null, and then nothing is dispatched.
        if(intent != null){
            // KEEP_ALIVE matches no case, so delivering it only starts the service, creating it if
            // it was not running.
            switch (intent.getAction()){
                case COMMAND_START_SERVICE:
                    EntryInfo entryInfo = (EntryInfo)intent.getSerializableExtra(COMMAND_INTENT_ENTRY_INFO);
                    entryServiceManager.addService(entryInfo);
                    break;
                case COMMAND_STOP_SERVICE:
                    entryInfo = (EntryInfo)intent.getSerializableExtra(COMMAND_INTENT_ENTRY_INFO);
                    entryServiceManager.removeService(entryInfo);
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void startKeepAliveAlarm(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return;
        }
        Intent i = new Intent();
        i.setClass(this, NativePluginService.class);
        i.setAction(COMMAND_KEEP_ALIVE_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device, so an alarm that falls due during sleep is
        // delivered at the next wake.
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis()+30000, pi);
    }

    protected void stopKeepAliveAlarm(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return;
        }
        Intent i = new Intent();
        i.setClass(this, NativePluginService.class);
        i.setAction(COMMAND_KEEP_ALIVE_SERVICE);
        // This is built like the one in startKeepAliveAlarm, with the same class, action and
        // request code 0, so cancel matches the pending alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

}
