/*
 * Bridges SyncDataEvent posts on the app event bus to the script side, and holds the posting
 * thread until the script answers or a timeout passes. regist must run first: it sets the timeout
 * and the event name, then subscribes this object to the bus and to the activity lifecycle, which
 * unsubscribes it on destroy. handleSyncData stores each event as a task keyed by id and fires a
 * global event. The script then calls progress to extend the wait, success to finish, or fail to
 * attach an error. The waiting handler and these script calls share syncDataTasks and this
 * object's monitor.
 */
package bingo.link.appcontainer.plugins;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.SyncDataEvent;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.Util;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class SyncDataPlugin extends PluginHandlerAbstract implements LifecycleObserver{
    public final static String PLUGIN_CODE = "syncData";

    /**
     * Set by regist. It is both the length of each wait and the longest allowed gap since the
     * task's last ask.
     */
    protected long syncTimeout;
    protected String syncEventName;
    /**
     * Pending tasks by id. A task leaves the map on success, on fail or on timeout, and its
     * absence is what ends the wait loop.
     */
    protected Map<String, SyncDataTask> syncDataTasks = new HashMap<String, SyncDataTask>();


    public SyncDataPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod
    public void regist(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        Long timeout = Util.getLong(paramsMap.get("timeout"));
        String syncEventName = (String)paramsMap.get("eventName");

        // With no timeout given, the default is 30 * 1000L = 30000 ms.
        if(timeout == null)
            timeout = 30 * 1000L;

        if(TextUtils.isEmpty(syncEventName))
            throw new IllegalArgumentException("syncEventName require!");

        this.syncTimeout = timeout;
        this.syncEventName = syncEventName;

        // Bus registration makes handleSyncData receive SyncDataEvent posts; the lifecycle
        // observer ties the unregister to activity destruction.
        BGEventBus.getInstance().getEventBus().register(this);
        nativePluginChannel.addLifecycleObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy(){
        // Only the bus subscription is dropped; pending tasks stay in the map.
        BGEventBus.getInstance().getEventBus().unregister(this);
    }

    @NativeMethod
    public void progress(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        String id = (String)paramsMap.get("id");
        // ask resets lastAskTime, so the handler waits up to another full timeout; unknown ids are
        // ignored.
        SyncDataTask syncDataTask = syncDataTasks.get(id);
        if(syncDataTask != null)
            syncDataTask.ask();
    }

    @NativeMethod
    public void success(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        String id = (String)paramsMap.get("id");
        // Removing the task and then waking the waiting handler lets its loop see that the id is
        // gone and return without error.
        syncDataTasks.remove(id);

        synchronized (this) {
            notifyAll();
        }
    }

    @NativeMethod
    public void fail(Map paramsMap, ICallbackContext callbackContext) throws Throwable {
        String id = (String)paramsMap.get("id");
        String errorMsg = (String)paramsMap.get("errorMsg");
        SyncDataTask syncDataTask = syncDataTasks.remove(id);
        // the task may already have been dropped after a timeout
        if(syncDataTask != null)
            syncDataTask.syncDataEvent.setError(new CustomException(errorMsg));
        synchronized (this) {
            notifyAll();
        }
    }


    @Subscribe
    public void handleSyncData(SyncDataEvent syncDataEvent) throws Exception {
        try {
            SyncDataTask syncDataTask = new SyncDataTask(syncDataEvent);

            syncDataTasks.put(syncDataTask.id, syncDataTask);
            syncDataTask.ask();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", syncDataTask.id);
            // Each time it wakes, the loop resends the event: after notifyAll from success, fail
            // or another task's answer, or after syncTimeout. With 30000 ms and a progress call at
            // 20 s, the gap check keeps passing until 50 s.
            while (syncDataTasks.containsKey(syncDataTask.id) && System.currentTimeMillis() - syncDataTask.lastAskTime < syncTimeout) {
                nativePluginChannel.fireGlobalEvent(syncEventName, map);

                synchronized (this) {
                    wait(syncTimeout);
                }
            }

            // A task still in the map here went syncTimeout without an ask. It is removed, and the
            // thrown timeout becomes the event's error through the catch below.
            if (syncDataTasks.containsKey(syncDataTask.id)) {
                syncDataTasks.remove(syncDataTask.id);
                throw new CustomException("Sync timeout on SyncDataPlugin");
            }
        }catch (Throwable throwable)
        {
            throwable.printStackTrace();
            // Failures are set on the event rather than escaping the bus handler.
            syncDataEvent.setError(throwable);
        }

    }

    /**
     * Pairs an event with its text id and the time of its latest ask. The id is the event's
     * hashCode as decimal text.
     */
    class SyncDataTask {
        SyncDataEvent syncDataEvent;
        String id;
        long lastAskTime;

        public SyncDataTask(SyncDataEvent syncDataEvent) {
            this.syncDataEvent = syncDataEvent;

            id = "" + syncDataEvent.hashCode();
        }

        public void ask() {
            // Called on creation and on each progress call; the wait loop measures the timeout
            // from this time.
            this.lastAskTime = System.currentTimeMillis();
        }
    }
}
