/*
 * Android service that owns the single process-wide link client and keeps it running. Start, stop,
 * send and reconnect intents are posted to one static background HandlerThread, so they run one at
 * a time in arrival order. getClient creates and starts a new LinkMessageClient whenever none
 * exists or the current one reports it has stopped. A broadcast receiver sends a heartbeat when
 * the screen turns on and reconnects when connectivity reports UNABLE, and on versions below API
 * 26 an alarm re-delivers a keep-alive intent. Read-receipt instructions are stamped with server
 * time, saved, and sent from a separate lazily created thread.
 */
package com.quaviro.sled.tcp.link;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.common.R;
import com.quaviro.sled.dao.MessageOperateApi;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.Date;

public class MessageService extends Service {
    /**
     * Registered without a handler, so it runs on the main thread. It acts only on an existing
     * client and never creates one.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (intent.getAction() == null) {
                return;
            }

            String action = intent.getAction();

            LogPrint.debug("action: " + action);

            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                LogPrint.debug("receive action Intent.ACTION_SCREEN_ON");
                if(client != null) {
                    client.sendHeartbeat();
                }
            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkUtil.NetworkState state = NetworkUtil.getNetworkState(BaseApplication.Instance);
                if (state == NetworkUtil.NetworkState.UNABLE) {
                    if(client != null) {
                        client.reconnect();
                    }
                }
            }
        }
    };
    protected static final Object LOCK = new Object();
    protected static ILinkMessageClient client;

    /**
     * The lock makes creation and replacement atomic. A client that reports it has stopped is
     * replaced by a freshly started one.
     */
    public static ILinkMessageClient getClient() {
        synchronized (LOCK) {
            if (client == null || client.isStopped()) {
                client = new LinkMessageClient();
                client.start();
            }
        }
        return client;
    }

    /**
     * The thread is started in the static block before getLooper is called, so the looper exists
     * when the shared handler is built.
     */
    protected static HandlerThread handlerThread = new HandlerThread("MessageService");
    static {
        handlerThread.start();
    }
    protected static Looper looper = handlerThread.getLooper();
    protected static Handler handler = new Handler(looper);

    @Override
    public void onCreate() {
        super.onCreate();
        // Receiver registration, the alarm and client creation all run on the background thread. A
        // client is created only when a user is logged in.
        handler.post(new Runnable() {
            @Override
            public void run() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                MessageService.this.registerReceiver(broadcastReceiver, filter);

                startKeepAliveAlarm();

                if (ModuleApiManager.getAuthApi().isLogin()) {
                    getClient();
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogPrint.debug("TCP", "onStartCommand flags:" + flags);
        super.onStartCommand(intent, flags, startId);
        if (intent == null) {
            return START_STICKY;
        }

        if (intent.getAction() == null) {
            return START_STICKY;
        }

        onStartCommandStatic(intent);

        String action = intent.getAction();
        // onStartCommandStatic has already queued the client shutdown; this stops the service
        // itself.
        if (action.equals(CommonStatic.ACTION_APNS_STOP_SERVICE)) {
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Static, so it can be called without a service instance. Everything runs later on the shared
     * handler thread.
     */
    public static void onStartCommandStatic(final Intent intent){
        handler.post(new Runnable() {
            @Override
            public void run() {
                String action = intent.getAction();

                if (action != null) {
                    if (action.equals(CommonStatic.ACTION_APNS_STOP_SERVICE)) {
                        LogPrint.debug("action stop service");
                        if (client != null) {
                            client.stopRun();
                            // Cleared so that the next getClient builds a new client.
                            client = null;
                        }
                    } else if (action.equals(CommonStatic.ACTION_APNS_KEEP_ALIVE_SERVICE)) {
                        // keep-alive alarm only wakes the service up
                    } else if(action.equals(CommonStatic.ACTION_APNS_EMB_CONFIG_CHANGED)){
                        if (client != null) {
                            // The stopped client is not cleared. getClient replaces it only if it
                            // already reports being stopped.
                            client.stopRun();
                        }
                        if (ModuleApiManager.getAuthApi().isLogin()) {
                            getClient();
                        }
                    } else {
                        if (ModuleApiManager.getAuthApi().isLogin()) {
                            boolean isNew = false;
                            // Captured before getClient, because a client created just now has
                            // only started and needs no reconnect. Only a null client counts as
                            // new.
                            if (client == null) {
                                isNew = true;
                            }
                            ILinkMessageClient client = getClient();
                            if (action.equals(CommonStatic.ACTION_APNS_START_SERVICE)) {

                            } else if (action.equals(CommonStatic.ACTION_APNS_SEND_MSG)) {
                                // The message arrives as a Parcelable extra named "msg" and is
                                // sent without callbacks.
                                MessageModel msg = (MessageModel) intent.getParcelableExtra("msg");
                                LogPrint.debug("TCP", StringUtil.format(UITools.getLocaleTextResource(R.string.send_message), msg));
                                client.sendDMessage(msg.toDModel(), null, null);
                            } else if (action.equals(CommonStatic.ACTION_APNS_HEARTBEAT_SERVICE)) {
                                client.sendHeartbeat();
                            } else if (action.equals(CommonStatic.ACTION_APNS_RECONNECT_SERVICE)) {
                                if (!isNew) {
                                    try {
                                        // The refresh token is renewed before reconnecting. Any
                                        // failure is printed, and the reconnect is skipped.
                                        HttpRequestClient.updateRefreshToken();
                                        client.reconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (action.equals(CommonStatic.ACTION_APNS_SEND_RPNTF_SERVICE)) {
                                final String msgId = intent.getStringExtra("msgId");
                                client.sendMessageReply(msgId);
                            }
                        } else {
                            LogPrint.debug("server nothing to do !  " + intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        stopKeepAliveAlarm();
    }

    protected void startKeepAliveAlarm() {
        if(Build.VERSION.SDK_INT>=26){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MessageService.class);
        intent.setAction(CommonStatic.ACTION_APNS_KEEP_ALIVE_SERVICE);
        // Request code 0 and flags 0. stopKeepAliveAlarm rebuilds an equal intent with the same
        // class and action, so its cancel matches this alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // one-shot wake-up of the service one minute from now
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 60, pi);
    }

    protected void stopKeepAliveAlarm() {
        if(Build.VERSION.SDK_INT>=26){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MessageService.class);
        intent.setAction(CommonStatic.ACTION_APNS_KEEP_ALIVE_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    protected static Handler messageReadedInstructHandler;

    /**
     * Creates its thread on first use. Each queued Message carries a MessageReadedInstructModel in
     * obj and sends it through getClient.
     */
    public static Handler getMessageReadedInstructHandleThread() {
        if (messageReadedInstructHandler == null) {
            HandlerThread handlerThread = new HandlerThread("MessageReadedInstructHandleThread");
            handlerThread.start();
            messageReadedInstructHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    MessageReadedInstructModel messageReadedInstructModel = (MessageReadedInstructModel) msg.obj;
                    MessageService.getClient().sendMessageReadedInstruct(messageReadedInstructModel);
                }
            };
        }
        return messageReadedInstructHandler;
    }

    static {
        // Installed when this class is first initialized. Each added instruction is timestamped
        // with server time and saved before it is queued, and calling getClient here creates a
        // client if none exists.
        MessageOperateApi.messageReadedInstructAddedListener = new Method.Action1<MessageReadedInstructModel>() {
            @Override
            public void invoke(MessageReadedInstructModel readedInstruct) {
                readedInstruct.setClientReadTime(new Date(MessageService.getClient().getCurrentServerTime()));
                readedInstruct.save();
                Handler hanler = MessageService.getMessageReadedInstructHandleThread();
                Message handlerMessage = hanler.obtainMessage();
                handlerMessage.obj = readedInstruct;
                hanler.sendMessage(handlerMessage);
            }
        };
    }
}
