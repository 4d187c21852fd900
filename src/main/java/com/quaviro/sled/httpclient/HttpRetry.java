/*
 * Stores requests as HttpRetryModel rows and replays them, oldest first, on a background
 * HandlerThread bound to one logged-in user. startRetryThread creates the thread and runs a pass
 * at once; later passes come from trigger, which the connectivity broadcast receiver calls and
 * which lets through one pass per two minutes while a network is present. A pass stops as soon as
 * the user changes or a newer thread has replaced its looper, and each replayed record is deleted
 * after its request returns.
 */
package com.quaviro.sled.httpclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.model.HttpRetryModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.NetworkUtil;

import java.util.List;
import java.util.UUID;

public class HttpRetry {
    protected static HandlerThread retryThread;
    protected static Looper retryLooper;
    protected static Handler retryHandler;
    /**
     * Time of the last accepted trigger in ms; stopRetryThread resets it to 0 so the first trigger
     * after a restart passes.
     */
    protected static long lastTriggerTime = 0;
    /**
     * 2 * 60 * 1000 = 120000 ms between accepted triggers.
     */
    protected static long triggerTimeDistance = 2 * 60 * 1000;

    protected static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HttpRetry.trigger();
        }
    };
    static {
        // Runs on first use of the class and registers the receiver on BaseApplication.Instance,
        // which must already exist by then.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BaseApplication.Instance.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Saves one record with a random id and the current time; any failure, including a null param,
     * is logged and the record is not saved.
     */
    public static void record(String code, String serverUrl, HttpRequest.HttpType type, Object param){
        try {
            HttpRetryModel model = new HttpRetryModel();
            model.setRetryId(UUID.randomUUID().toString());
            model.setCode(code);
            model.setServerUrl(serverUrl);
            model.setType(type.name());
            model.setParam(param.toString());
            model.setCreateTime(System.currentTimeMillis());
            model.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void startRetryThread(String userId){
        // Quits any running thread first, then sends message 0 so the new handler runs a pass for
        // userId at once.
        stopRetryThread();
        retryThread = new HandlerThread("HttpRetry");
        retryThread.start();
        retryLooper = retryThread.getLooper();
        retryHandler = new RetryHandler(userId, retryLooper);
        retryHandler.sendEmptyMessage(0);
    }

    public static synchronized void stopRetryThread(){
        // Quitting the looper ends its thread; retryHandler still refers to the old handler until
        // the next start.
        if(retryLooper != null){
            retryLooper.quit();
            retryLooper = null;
            lastTriggerTime = 0;
        }
    }

    public static void trigger(){
        long timeNow = System.currentTimeMillis();
        //离最后一次触发大于2分钟，重新触发
        if(NetworkUtil.getNetworkState(BaseApplication.Instance) != NetworkUtil.NetworkState.UNABLE &&
                timeNow - lastTriggerTime > triggerTimeDistance) {
            lastTriggerTime = timeNow;
            // Reads the static handler once into a local for the null check and sends; removing
            // message 0 first keeps at most one pass queued.
            Handler retryHandler = HttpRetry.retryHandler;
            if(retryHandler != null){
                retryHandler.removeMessages(0);
                retryHandler.sendEmptyMessage(0);
            }
        }
    }

    protected static class RetryHandler extends Handler {
        protected String userId;
        protected IAuthApi authApi = ModuleApiManager.getAuthApi();
        public RetryHandler(String userId, Looper looper) {
            super(looper);
            this.userId = userId;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A logged-out or different user ends the thread, so a pass does not run after the
            // user changes.
            if(!checkUserId()){
                getLooper().quit();
                return;
            }

            // 删除5天前的重试记录
            new Delete().from(HttpRetryModel.class)
                    .where("createTime<?", System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000)
                    .execute();
            // Records older than five days (432000000 ms, which fits in int arithmetic) are
            // deleted before this select, so only recent ones are replayed, oldest first.
            List<HttpRetryModel> items = new Select().from(HttpRetryModel.class).orderBy("createTime asc").execute();
            for (HttpRetryModel model : items){
                try {
                    // Checked before each item, because stopRetryThread or a new startRetryThread
                    // can replace the looper mid-pass; either mismatch ends the pass.
                    if(checkUserId() && isCurrentLooper()){
                        String url = model.getServerUrl();
                        HttpRequest.HttpType type = HttpRequest.HttpType.valueOf(model.getType());
                        // If doRequest throws, the catch below keeps the record for a later pass;
                        // when it returns, the record is deleted.
                        HttpRequestClient.doRequest(url, type, model.getParam(), null, 1, null, false);
                        if(!TextUtils.isEmpty(model.getCode())){
                            // A non-empty code is sent as a broadcast action to announce that this
                            // record was resent.
                            Intent intent = new Intent(model.getCode());
                            CMBaseApplication.Instance.sendBroadcast(intent);
                        }
                        model.delete();
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        protected boolean checkUserId(){
            try {
                if(authApi.getLoginInfo() == null){
                    return false;
                }
                // Returns false when nobody is logged in or the lookup throws, which ends the
                // pass.
                return userId.equals(authApi.getLoginInfo().getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private boolean isCurrentLooper(){
            synchronized (HttpRetry.class) {
                // Compares with the static looper under the same lock as start and stop, so a
                // replaced thread sees it is stale.
                return getLooper() == retryLooper;
            }
        }
    }
}
