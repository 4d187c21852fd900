/*
 * Keeps the signed-in user's mute state for each group in sync. Callers start the service with a
 * "groupId" extra, and each id is either fetched at once or queued for a debounced fetch. A fetch
 * combines the group's silenced-member list, unsilenced-member list and group record into one
 * DGroupSilentModel, saves or deletes it locally, and then broadcasts the change. map holds queued
 * ids, runingMap holds ids with a fetch in flight, and disposableHashMap holds each id's current
 * subscription. A 2-second poll stops the service once both maps are empty, and a logout broadcast
 * stops it at once.
 */
package com.quaviro.sled.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.MuteSelectorModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.utils.LogPrint;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GroupSilentService extends Service {
    private static final String TAG = "TAGGroupSilentService";
    /**
     * All three maps are touched only on the main thread (service callbacks, the handler below,
     * and subscribers observed on AndroidSchedulers.mainThread()), so they are used without
     * locking.
     */
    private HashMap<String, Long> map = new HashMap<>(); //请求列表
    private HashMap<String, Long> runingMap = new HashMap<>(); //正在执行的请求列表
    /**
     * Holds one subscription per group id; getSilentInfo disposes the previous one before
     * subscribing again, so only the newest fetch for a group reports back.
     */
    private HashMap<String, Disposable> disposableHashMap = new HashMap<>();
    private Disposable intervalDisposable;
    /**
     * A Handler built without a Looper binds to the creating thread's looper, which is the main
     * thread here. When the 5-second debounce expires it dispatches every queued id and empties
     * map; removing through the iterator avoids a ConcurrentModificationException. If the user is
     * logged out, the queued ids stay in map.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ModuleApiManager.getAuthApi().isLogin()){
                return;
            }
            Iterator<String> iterator = map.keySet().iterator(); //获取所有的key
            while (iterator.hasNext()){
                String groupId = iterator.next();
                // getSilentInfo records the id in runingMap before the iterator drops it from map,
                // so the 2-second poll never sees the id in neither map while its fetch is
                // pending.
                getSilentInfo(groupId, map.get(groupId));
                iterator.remove();
            }
            LogPrint.debug(TAG, "handleMessage:"+ map);
            LogPrint.debug(TAG, "handleMessage:"+ runingMap);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before the login check, so a logout stops the service even
        // when the poll below is never started; onDestroy unregisters it in every case.
        IntentFilter intentFilter = new IntentFilter(CommonStatic.ACTION_LOGOUT);
        CMBaseApplication.Instance.registerLocalBroadcastReceiver(broadcastReceiver, intentFilter);
        if (!ModuleApiManager.getAuthApi().isLogin()){
            return;
        }
        // Polls on the main thread every 2 seconds. For example, if a single fetch finishes at 3.1
        // s, both maps are empty and the tick at 4 s calls stopSelf. The poll only starts if the
        // user is logged in when the service is created.
        intervalDisposable = Observable.interval(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        LogPrint.debug(TAG, "accept:"+aLong + "\t" + DateUtil.dateToString(new Date()));
                        if (map.isEmpty() && runingMap.isEmpty()){
                            stopSelf();
                        }
                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ModuleApiManager.getAuthApi().isLogin()){
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // The intent is null when the system restarts the service, so there is no group id to
        // fetch.
        if (intent == null){
            return super.onStartCommand(intent, flags, startId);
        }
        String groupId = intent.getStringExtra("groupId");
        LogPrint.debug(TAG, "onStartCommand:"+groupId);
        // The first request for an id fetches immediately. A repeat request while that id is
        // queued or in flight is debounced instead. removeMessages restarts the single 5-second
        // timer for all ids, so starts arriving 1 s apart produce one extra fetch 5 s after the
        // last of them.
        if (!map.containsKey(groupId) && !runingMap.containsKey(groupId)){
            runingMap.put(groupId, System.currentTimeMillis());
            getSilentInfo(groupId, runingMap.get(groupId));
        } else {
            map.put(groupId, System.currentTimeMillis());
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onDestroy() {
        if (intervalDisposable != null && !intervalDisposable.isDisposed()){
            intervalDisposable.dispose();
        }
        CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(broadcastReceiver);
        // Disposing every per-group subscription keeps the observers from changing the maps or
        // sending broadcasts after the service is gone.
        if (disposableHashMap != null && !disposableHashMap.isEmpty()){
            Iterator<String> iterator = disposableHashMap.keySet().iterator();
            while (iterator.hasNext()){
                String groupId = iterator.next();
                Disposable disPosable = disposableHashMap.get(groupId);
                if (disPosable != null && !disPosable.isDisposed()){
                    disPosable.dispose();
                }
            }
        }
        LogPrint.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * startRequestTime is only stored in runingMap; this method reads it nowhere else.
     */
    private void getSilentInfo(String groupId, Long startRequestTime){
        if (!ModuleApiManager.getAuthApi().isLogin()){
            return;
        }
        LogPrint.debug(TAG, "getSilentInfo:" + groupId);
        // This put matters on the handler path, where the id came from map and is not yet in
        // runingMap.
        runingMap.put(groupId, startRequestTime);
        Disposable oldDisposable = disposableHashMap.get(groupId);
        if (oldDisposable != null && !oldDisposable.isDisposed()){
            oldDisposable.dispose();
        }
        GroupSilentService.getCheckSilentObservable(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DGroupSilentModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposableHashMap.put(groupId, d);
                    }

                    @Override
                    public void onNext(DGroupSilentModel dGroupSilentModel) {
                        // Both result callbacks remove the id from runingMap so that the poll can
                        // stop the service.
                        runingMap.remove(groupId);
                        // An empty group id means getCheckSilentObservable returned its fallback
                        // model because a member-list request failed. In that case, or when the
                        // group is deleted, the stored record is removed and no broadcast is sent.
                        if (TextUtils.isEmpty(dGroupSilentModel.getGroupId()) ||
                                dGroupSilentModel.isGroupDeleted()){
                            DGroupSilentModel.delete(groupId);
                            return;
                        }
                        GroupSilentService.notifyGroupSilentStatus(dGroupSilentModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        runingMap.remove(groupId);
                        // The record is deleted only when the exception message names a null
                        // DGroupModel's getLastUpdatedDate call; any other error leaves the stored
                        // record unchanged.
                        if (e instanceof NullPointerException){
                            if (e.getMessage() != null
                                    &&  e.getMessage().contains("Attempt to invoke virtual method 'java.util.Date com.quaviro.sled.model.DGroupModel.getLastUpdatedDate()' on a null object reference")){
                                DGroupSilentModel.delete(groupId);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The broadcast carries groupId and silentExpireIn; a null model sends nothing.
     */
    public static void notifyGroupSilentStatus(DGroupSilentModel model){
        if (model == null){
            return;
        }
        Intent intent = new Intent(CommonStatic.ACTION_GROUP_SILENT_STATUS_CHANGE);
        intent.putExtra("groupId", model.getGroupId());
        intent.putExtra("silentExpireIn", model.getSilentExpireIn());
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Sends one broadcast carrying only groupId for each distinct id, group ids first and then
     * relation ids, in list order. For example, groups [A, B] and relations [B, C] send A, B and
     * C. If both lists are null or empty, nothing is sent.
     */
    public static void notifyGroupSilentStatus(List<DGroupModel> groupModels, List<DGroupUserRelationModel> groupUserRelationModels){

        boolean isHaveChanged = false;
        if (groupModels != null && !groupModels.isEmpty()){
            isHaveChanged = true;
        }
        if (groupUserRelationModels != null && !groupUserRelationModels.isEmpty()){
            isHaveChanged = true;
        }
        if (!isHaveChanged){
            return;
        }
        List<String> groupistList = new ArrayList<>();
        if (groupModels != null && !groupModels.isEmpty()){
            for (DGroupModel groupModel : groupModels){
                if (!groupistList.contains(groupModel.getGroupId())){
                    groupistList.add(groupModel.getGroupId());
                }
            }
        }
        if (groupUserRelationModels != null && !groupUserRelationModels.isEmpty()){
            for (DGroupUserRelationModel groupUserRelationModel : groupUserRelationModels){
                if (!groupistList.contains(groupUserRelationModel.getGroupId())){
                    groupistList.add(groupUserRelationModel.getGroupId());
                }
            }
        }
        for (String groupId : groupistList){
            Intent intent = new Intent(CommonStatic.ACTION_GROUP_SILENT_STATUS_CHANGE);
            intent.putExtra("groupId", groupId);
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }
    }

    /**
     * Builds the request chain without running it. zip pairs the first emission of each of the
     * three sources, so apply runs only after all three have emitted, and an error from any source
     * goes to onError.
     */
    public static Observable<DGroupSilentModel> getCheckSilentObservable(final String groupId){
        LogPrint.debug("handleGroupSilent start", "getCheckSilentObservable:"+groupId);
        Observable<DataResult2> getGroupsSilentMembers = UamApiService.Instance.getGroupsSilentMembers(groupId);
        Observable<DataResult2> getGroupsUnsilentMembers = UamApiService.Instance.getGroupsUnsilentMembers(groupId);
        Observable<DGroupModel> getGroupByGroupId = ContactService.getGroupByGroupId(groupId);
        return Observable.zip(getGroupsSilentMembers, getGroupsUnsilentMembers, getGroupByGroupId, new Function3<DataResult2, DataResult2, DGroupModel, DGroupSilentModel>() {
            @Override
            public DGroupSilentModel apply(DataResult2 dataResult2, DataResult2 dataResult22, DGroupModel groupModel) throws Exception {
                // If either member-list call fails, the result is a fresh model with no group id,
                // which getSilentInfo treats as a record to delete.
                if (dataResult2 == null || dataResult22 == null || !dataResult2.isSuccess() || !dataResult22.isSuccess()){
                    return new DGroupSilentModel();
                }
                LogPrint.debug("handleGroupSilent end1", "getCheckSilentObservable:"+groupId);
                MuteSelectorModel muteMeviewModel = null;
                // Each list element is turned back into JSON through toString and parsed as a
                // MuteSelectorModel; the first entry whose userId equals the logged-in user's id
                // is used.
                List<Object> mutelist = (List<Object>)dataResult2.getData();
                if (mutelist != null && !mutelist.isEmpty()){
                    for (int i = 0;i < mutelist.size(); i ++){
                        MuteSelectorModel model = new Gson().fromJson(mutelist.get(i).toString(), MuteSelectorModel.class);
                        if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(model.getUserId())){
                            muteMeviewModel = model;
                            break;
                        }
                    }
                }
                MuteSelectorModel unmuteMeviewModel = null;
                List<Object> unmutelist = (List<Object>)dataResult22.getData();
                if (unmutelist != null && !unmutelist.isEmpty()){
                    for (int i = 0;i < unmutelist.size(); i ++){
                        MuteSelectorModel model = new Gson().fromJson(unmutelist.get(i).toString(), MuteSelectorModel.class);
                        if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(model.getUserId())){
                            unmuteMeviewModel = model;
                            break;
                        }
                    }
                }
                // Starts from the stored record when one exists, so any field not set below keeps
                // its saved value.
                DGroupSilentModel dGroupSilentModel = DGroupSilentModel.getById(groupId);
                if (dGroupSilentModel == null){
                    dGroupSilentModel = new DGroupSilentModel();
                }
                dGroupSilentModel.setLocalTime(System.currentTimeMillis());
                dGroupSilentModel.setGroupId(groupId);
                // Speaking is allowed only when the user appears in the unsilenced list; the
                // expiry fields come from the silenced entry, or are 0 without one.
                dGroupSilentModel.setAllowedToSpeak(unmuteMeviewModel != null);
                dGroupSilentModel.setGroupDeleted(groupModel.isDeleted());
                dGroupSilentModel.setGroupSilentStatus(groupModel.getSilentStatus());
                if (muteMeviewModel != null){
                    dGroupSilentModel.setSilentExpireIn(muteMeviewModel.getSilentExpireIn());
                    dGroupSilentModel.setSilentExpireTime(muteMeviewModel.getSilentExpireTime());
                } else {
                    dGroupSilentModel.setSilentExpireIn(0L);
                    dGroupSilentModel.setSilentExpireTime(0L);
                }
                // The record is saved when the user appears in either list of a group that is not
                // deleted; otherwise it is deleted. For example, a user in neither list gets the
                // record deleted, yet the model is still returned and broadcast with
                // silentExpireIn 0.
                if ((muteMeviewModel != null || unmuteMeviewModel != null) && !groupModel.isDeleted()){
                    dGroupSilentModel.save();
                } else {
                    dGroupSilentModel.delete();
                }
                LogPrint.debug("handleGroupSilent end2", "getCheckSilentObservable:"+groupId);
                return dGroupSilentModel;
            }
        });
    }
}
