/*
 * Collects callbacks per group while a server-side mute check runs, then answers all of them with
 * a single boolean. The singleton keys pending callbacks in taskMap and in-flight subscriptions in
 * taskObservableMap by group id. start queues a callback: the first callback for a group triggers
 * startCheck immediately, while later ones reschedule a handler message that runs startCheck after
 * 5 seconds. check fetches the group's mute model on an IO thread and handles it on the main
 * thread. notification then drains that group's queue, passing true only when the model has a
 * group id, is not deleted and lets the logged-in user send.
 */
package com.quaviro.sled.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群组解除禁言辅助类
 */
public final class GroupSilentRelieveHelper {

    private static final String TAG = "GroupSilentRelieveHelper";

    /**
     * Callbacks in arrival order; a key being present means a verdict is still owed for that
     * group.
     */
    private Map<String, LinkedList<Method.Action1<Boolean>>> taskMap = new ConcurrentHashMap<String, LinkedList<Method.Action1<Boolean>>>();

    /**
     * Holds a subscription while a request for the group is in flight, so repeated checks do not
     * start duplicate requests.
     */
    private Map<String,Disposable> taskObservableMap = new ConcurrentHashMap<>();

    private static GroupSilentRelieveHelper instance = new GroupSilentRelieveHelper();

    public static GroupSilentRelieveHelper getInstance() {
        return instance;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the singleton, so
     * delayed rechecks run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startCheck();
        }
    };

    private GroupSilentRelieveHelper(){}

    public void start(String groupId,Method.Action1<Boolean> func){

        // A null callback is ignored, and an empty group id is answered true at once.
        if(func == null){
            return;
        }

        if(TextUtils.isEmpty(groupId)){
            func.invoke(true);
            return;
        }

        boolean flag = addTask(groupId,func);

        if(flag){
            startCheck();
        }else{
            // Each queued-but-not-first callback restarts the 5-second timer. For example, calls
            // at 0 s and 2 s give one recheck at about 7 s.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0,5000);
        }
    }

    /**
     * Synchronized so the containsKey, put and append steps cannot interleave. Returns true only
     * when the group had no queue yet.
     */
    private synchronized boolean  addTask(String groupId,Method.Action1<Boolean> func){

        LinkedList<Method.Action1<Boolean>> list;

        //不存在
        if(!taskMap.containsKey(groupId)){
            list = new LinkedList<>();
            list.add(func);
            taskMap.put(groupId,list);

            return true;
        }

        list = taskMap.get(groupId);
        list.add(func);

        return false;
    }

    /**
     * The queue is removed before callbacks run, so a callback that calls start again opens a
     * fresh queue and a new check. The callbacks run while the lock is held.
     */
    public synchronized void notification(String groupId,boolean flag){
        if(!taskMap.containsKey(groupId)){
            return;
        }

        LinkedList<Method.Action1<Boolean>> list = taskMap.get(groupId);

        taskMap.remove(groupId);

        for(Method.Action1<Boolean> item : list){
            item.invoke(flag);
        }
    }

    /**
     * Returns a snapshot so startCheck can iterate and start requests without holding the lock.
     */
    public synchronized List<String> getTaskIds(){
        List<String> list = new LinkedList<>();

        for(String key : taskMap.keySet()){
            list.add(key);
        }

        return list;
    }

    private void startCheck(){

        List<String> taskIds = getTaskIds();

        if(taskIds.isEmpty()){
            return;
        }

        for(String groupId : taskIds){
            check(groupId);
        }
    }

    private void check(final String groupId){
        LogPrint.debug(TAG,"start :" + groupId);
        if(TextUtils.isEmpty(groupId)){
            return;
        }

        // A request already in flight will answer this group's queue when it finishes.
        if(taskObservableMap.containsKey(groupId)){
            return;
        }

        Disposable observable = taskObservableMap.get(groupId);

        if(observable != null && !observable.isDisposed()){
            observable.dispose();
        }

        ModuleApiManager.getContactApi().getCheckSilentObservable(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DGroupSilentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Recording the subscription here marks the group as in flight for later
                        // checks.
                        taskObservableMap.put(groupId,d);
                    }

                    @Override
                    public void onNext(DGroupSilentModel o) {

                        // The in-flight entry is cleared before notifying, so a callback that
                        // restarts a check is not skipped.
                        taskObservableMap.remove(groupId);

                        String userid = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();

                        if(!TextUtils.isEmpty(o.getGroupId()) && !o.isGroupDeleted() && o.canSendMsg(userid)){
                            notification(groupId,true);
                        }else{
                            notification(groupId,false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request answers every waiting callback with false.
                        taskObservableMap.remove(groupId);
                        notification(groupId,false);
                    }

                    @Override
                    public void onComplete() {
                        // Only clears the entry; callbacks have already been answered in onNext.
                        taskObservableMap.remove(groupId);
                    }
                });
    }


}
