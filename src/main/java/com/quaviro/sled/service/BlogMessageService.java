/*
 * Buffers blog messages that arrive as start intents and writes them to the ActiveAndroid database
 * in batches. onStartCommand appends each message to a shared Vector. An RxJava interval on the
 * computation scheduler calls doBlogMsgSave every 600 ms after a 1 s delay. That method drains the
 * buffer inside one transaction, skips messages whose msgId is already stored, and sends the last
 * saved message as a local broadcast. The service stops itself after the buffer has stayed empty
 * for more than 5 s, or when a logout broadcast arrives, and onDestroy disposes the timer and
 * unregisters the receiver.
 */
package com.quaviro.sled.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.BlogMessageModel;
import com.quaviro.utils.LogPrint;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

//微博消息收集服务
public class BlogMessageService extends Service {

    private static final String TAG = "BlogMessageServiceTAG";

    /**
     * Extra key under which a start intent carries the serialized BlogMessageModel.
     */
    public static final String BLOG_MESSAGE = "blog_message_service_data";

    private Vector<BlogMessageModel> blogMessageModels = new Vector<>();

    /**
     * Both timestamps start at creation time, so if no message ever arrives, the 5 s idle stop
     * counts from onCreate.
     */
    private long lastReceiveTime = System.currentTimeMillis();

    private long lastSendLocalBroadcastTime = System.currentTimeMillis();

    /**
     * Set while a batch is being written, and doBlogMsgSave returns at once while it is true.
     */
    private boolean isMsgSaveing = false;

    private Disposable subscription;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(CommonStatic.ACTION_LOGOUT);
        CMBaseApplication.Instance.registerLocalBroadcastReceiver(broadcastReceiver, filter);

        Observable.interval(1000, 600, TimeUnit.MILLISECONDS).
                subscribeOn(Schedulers.computation()).
                observeOn(Schedulers.computation()).
                subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        doBlogMsgSave();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void doBlogMsgSave() {
        if(isMsgSaveing)
            return;
        // Waits while the buffer is empty, or while messages are still arriving (the last one
        // under 1 s ago) and the last batch was under 1.5 s ago. Example: a batch at t=-0.2 s and
        // a message at t=0: at t=0.6 the gaps are 0.6 s and 0.8 s, so it waits; at t=1.2 the
        // receive gap is 1.2 s, so it saves.
        if(blogMessageModels.isEmpty()
                || (System.currentTimeMillis() - lastReceiveTime < 1000
                &&  System.currentTimeMillis() - lastSendLocalBroadcastTime < 1500)) {
            // Stops only when nothing is buffered and no message has come for more than 5 s, so
            // each new arrival pushes the stop back.
            if(blogMessageModels.isEmpty() && System.currentTimeMillis() - lastReceiveTime > 5000) {
                LogPrint.debug(TAG, "stop self");
                stopSelf();
            }
            return;
        }
        lastSendLocalBroadcastTime = System.currentTimeMillis();
        BlogMessageModel lastSaveMsg = null;
        try {
            isMsgSaveing = true;
            // The whole drain runs in one transaction. If a save throws, setTransactionSuccessful
            // is skipped and endTransaction in the finally block rolls the batch back.
            ActiveAndroid.beginTransaction();
            // Vector allows onStartCommand to add concurrently; each item is taken from the
            // buffer before handling, so null or duplicate entries are dropped as well.
            while (!blogMessageModels.isEmpty()) {
                BlogMessageModel blogMessage = blogMessageModels.remove(0);
                if(blogMessage != null) {
                    From from =  new Select().
                            from(BlogMessageModel.class).
                            where("msgId=?", blogMessage.getMsgId()).
                            limit(1);
                    // Checks against rows already stored under the same msgId, so a message that
                    // is delivered again does not create a second row.
                    boolean exists = (from.count() > 0);
                    if(!exists) {
                        String text = null;
                        if(!TextUtils.isEmpty(blogMessage.getText()) && blogMessage.getText().length() > 10) {
                            text = blogMessage.getText().substring(0, 8);
                        }
                        blogMessage.save();
                        lastSaveMsg = blogMessage;
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Taken again after the drain, so the 1.5 s window counts from when the batch finished
            // rather than when it started.
            lastSendLocalBroadcastTime = System.currentTimeMillis();
            ActiveAndroid.endTransaction();
            isMsgSaveing = false;
            // Only the last message saved in this batch is broadcast, not one broadcast per
            // message, and nothing is sent when no item was saved.
            if(lastSaveMsg != null) {
                Intent intent = new Intent(CommonStatic.ACTION_RECEIVE_ONE_BLOG_MSG);
                intent.putExtra("blogMessage", lastSaveMsg);
                CMBaseApplication.Instance.sendLocalBroadcast(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Without this, the interval would keep calling doBlogMsgSave after the service is
        // stopped.
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(broadcastReceiver);
        LogPrint.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout stops the service, and onDestroy then disposes the timer, so messages still
            // in the buffer are not written after this.
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only start intents with the receive-message action and a non-null message extra are
        // buffered. Any other intent just gets the default handling below.
        if(intent != null && CommonStatic.ACTION_RECEIVE_ONE_BLOG_MSG.equals(intent.getAction())) {
            BlogMessageModel blogMessage = (BlogMessageModel) intent.getSerializableExtra(BLOG_MESSAGE);
            if(blogMessage != null) {
                // Refreshing this resets both the 1 s quiet window and the 5 s idle stop that
                // doBlogMsgSave checks.
                lastReceiveTime = System.currentTimeMillis();
                blogMessageModels.add(blogMessage);
                String text = null;
                if(!TextUtils.isEmpty(blogMessage.getText()) && blogMessage.getText().length() > 10) {
                    text = blogMessage.getText().substring(0, 8);
                }
            }
        }
        // The default result lets the system restart the service without redelivering the intent,
        // which is why the intent can be null and is checked above.
        return super.onStartCommand(intent, flags, startId);
    }
}
