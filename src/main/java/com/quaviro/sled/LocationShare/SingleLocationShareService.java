/*
 * Keeps a single process-wide coordinator for a one-to-one real-time location share with one chat
 * peer. It holds the current peer, the server share session id and the last fix. A Baidu
 * LocationClient delivers fixes that go either to an optional external listener or straight to the
 * update request. Callers set the peer with initParams before starting, joining or leaving,
 * because every request reads those fields. Start results are stored in one
 * DLocationShareSessionModel row per peer, keyed by a local session id built from both user ids.
 * Local broadcasts tell the UI about start and leave.
 */
package com.quaviro.sled.LocationShare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.baidu.BaiduInit;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpLocationShareService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DLocationShareMemberModel;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.touko.core.utils.GsonFactory;

public class SingleLocationShareService
{
    private static final String TAG = "SingleLocationShareService";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the peer and share-id state below.
     */
    private static SingleLocationShareService instance = new SingleLocationShareService();
    
    /**
     * mTalkWithId empty means no peer is set; the location listener then drops every fix and
     * handleLeave cannot fall back to a stored record.
     */
    private int mTalkWithType;
    private String mTalkWithId;
    private String mTalkWithName;
    private String mTalkWithCompany;
    /**
     * Server session id, set in handleStart from the first returned member and reset to null by
     * clearData; while it is empty no update request is sent.
     */
    private String mLocationShareId;
    /**
     * Last fix from the listener, starting at 0 and never reset by clearData, so a start sent
     * before the first fix reports latitude and longitude 0.
     */
    private double mCurrentLat = 0;
    private double mCurrentLng = 0;
    /**
     * Built lazily by startRequestLocation and set back to null only by stopLocClient.
     */
    LocationClient mLocClient;
    /**
     * Optional external listener; when set it takes each fix instead of the automatic upload.
     */
    private BDLocationListener mBDLocationListener;

    public static SingleLocationShareService getInstance() {
        return instance;
    }
    
    private SingleLocationShareService() {
    }
    
    /**
     * Switches the singleton to a new peer and returns this for chaining, after asking the server
     * to leave any share that belongs to another conversation.
     */
    public SingleLocationShareService initParams(int talkWithType,
                                                 String talkWithId,
                                                 String talkWithName,
                                                 String talkWithCompany) {
        //如果当前对话的人变了，就先离开上一次共享
        if(!TextUtils.isEmpty(mTalkWithId) && !mTalkWithId.equals(talkWithId)) {
            // No leave is sent when no share id is held; a peer with only a stored record is left
            // by the scan below.
            if(!TextUtils.isEmpty(mLocationShareId))
                handleLeave(mLocationShareId);
        }
        //找到所有正在位置共享的会话，然后离开
        List<DLocationShareSessionModel> shareSessionModels = new Select().from(DLocationShareSessionModel.class).queryList();
        if(shareSessionModels != null && !shareSessionModels.isEmpty()) {
            for (int i = 0; i < shareSessionModels.size(); i++) {
                DLocationShareSessionModel sessionModel = shareSessionModels.get(i);
                // A row is left only when it is running, joined and has a local id that differs
                // from the new peer's, so a share already open with the same peer survives
                // re-entry.
                if(sessionModel.isRunning() && sessionModel.isJoin()
                        && sessionModel.getLocalSessionId() != null
                        && !sessionModel.getLocalSessionId().equals(createLocalSessionId(talkWithId))) {
                    String needLeaveSessionId = sessionModel.getSessionId();
                    handleLeave(needLeaveSessionId);
                }
            }
        }
        // These fields are set only after the leave calls above have been issued, because those
        // calls read the current peer fields.
        mTalkWithType = talkWithType;
        mTalkWithId = talkWithId;
        mTalkWithName = talkWithName;
        mTalkWithCompany = talkWithCompany;
        return this;
    }

    /**
     * Safe to call repeatedly: the client and its options are set up once, the client starts only
     * if stopped, and every call asks for a fresh fix.
     */
    public void startRequestLocation() {
        BaiduInit.checkBdSdkInit();
        if (mLocClient == null) {
            mLocClient = new LocationClient(BaseApplication.Instance);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);//可选，是否打开GPS
            option.setAddrType("all");
            option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
            option.setPriority(1);//可选，设置定位模式
            option.setServiceName("com.baidu.location.service_v2.9");
            // Timeout of 10000 milliseconds for a single location request.
            option.setTimeOut(10000);
            option.setIsNeedAddress(true);//可选，是否需要地址信息，默认为不需要，即参数为false；若开发者需要获得当前点的地址信息，此处必须为true
            option.disableCache(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.setOpenAutoNotifyMode(10000, 2,
                    2);
            mLocClient.setLocOption(option);
            // The listener is registered only when the client is created, so repeated calls never
            // attach it twice.
            mLocClient.registerLocationListener(locationListener);
        }
        if(!mLocClient.isStarted()) {
            mLocClient.start();
        }
        // The result arrives asynchronously through locationListener, not as a return value.
        mLocClient.requestLocation();
    }

    /**
     * Returns null before the first startRequestLocation and after stopLocClient.
     */
    public BDLocation getLastKnowLocation() {
        return mLocClient == null ? null : mLocClient.getLastKnownLocation();
    }
    
    /**
     * Stops the client but keeps the instance, so a later startRequestLocation restarts it without
     * rebuilding options; the last fix and external listener are kept.
     */
    private void clearData() {
        if(mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mLocationShareId = null;
        mTalkWithType = 0;
        mTalkWithId = null;
        mTalkWithName = null;
        mTalkWithCompany = null;
    }
    
    public String getLocationShareId() {
        return mLocationShareId;
    }
    
    /**
     * handleLeave works asynchronously, but clearData runs immediately after it. The leave
     * callback uses the peer values captured when the leave was issued.
     */
    public void destroy() {
        handleLeave(mLocationShareId);
        clearData();
    }
    
    /**
     * Unlike clearData, it drops the client, so the next startRequestLocation builds a new one and
     * registers the listener again.
     */
    public void stopLocClient() {
        if(mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
        mLocClient = null;
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes with no peer set are ignored and do not change the stored coordinates.
            if (location == null || TextUtils.isEmpty(mTalkWithId))
                return;
            mCurrentLat = location.getLatitude();
            mCurrentLng = location.getLongitude();
            if(mBDLocationListener != null) {//如果设置了额外的位置监听器，就让它去处理，否则如果位置共享Id有值，说明在位置共享中，会直接上传这个新位置
                mBDLocationListener.onReceiveLocation(location);
            } else if(!TextUtils.isEmpty(mLocationShareId)){
                handleUpdate(mLocationShareId, mCurrentLat, mCurrentLng);
            }
        }

    };
    
    /**
     * 执行界面的finish判断，有可能需要做出提示
     */
    public void tryRemindWhenCloseChatActivity(Context context, Method.Action1<Boolean> callback) {
        if(callback == null)
            return;
        if(TextUtils.isEmpty(mTalkWithId)) {
            callback.invoke(true);
            return;
        }
        boolean isJoin = DLocationShareSessionModel.isJoin(mTalkWithType, createLocalSessionId(mTalkWithId));
        if(!isJoin) {
            callback.invoke(true);
            return;
        }
        new CommonDialog2.Builder(context)
                .setMessage(UITools.getLocaleTextResource(R.string.try_remind_when_close_chat_activity))
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, View view, int itemId) {
                        // -1 matches DialogInterface.BUTTON_POSITIVE; any other button id counts
                        // as staying.
                        if(itemId == -1) {//点击确定按钮
                            callback.invoke(true);
                        } else {
                            callback.invoke(false);
                        }
                    }
                }).create().show();
    }

    public BDLocationListener getBDLocationListener() {
        return mBDLocationListener;
    }
    /**
     * 想额外实现百度位置监听器时使用本方法设置，而不是注册到LocationClient里
     */
    public void setBDLocationListener(BDLocationListener mBDLocationListener) {
        this.mBDLocationListener = mBDLocationListener;
    }

    /**
     * failCallback is invoked only when the start request errors; a response the server marks
     * unsuccessful is just logged.
     */
    public void sendStartEmbMessage(final Method.Action1<String> failCallback) {
        sendLocationSharedEmbMessage(mLocationShareId, 1, mCurrentLat, mCurrentLng, failCallback);
    }

    /**
     * Command 2 goes through the same handleStart as command 1, so joining sends the same request
     * body as starting.
     */
    public void sendJoinEmbMessage() {
        sendLocationSharedEmbMessage(mLocationShareId, 2, mCurrentLat, mCurrentLng, null);
    }
    
    public void sendExitEmbMessage() {
        sendLocationSharedEmbMessage(mLocationShareId, 4, null, null, null);
    }
    
    /**
     * Passing null for either coordinate makes sendEmbMessage fall back to the stored last fix.
     */
    public void sendUpdateEmbMessage(Double lat, Double lng) {
        sendLocationSharedEmbMessage(mLocationShareId, 3, lat, lng, null);
    }
    public void sendUpdateEmbMessage() {
        sendLocationSharedEmbMessage(mLocationShareId, 3, mCurrentLat, mCurrentLng, null);
    }

    /**
     *
     * @param cmd       操作类型：1 - 开始共享；2 - 加入共享；3 - 位置更新；4 - 离开共享;5带发起者信息的开始共享
     */
    private void sendLocationSharedEmbMessage(final String shareId, int cmd, Double lat, Double lng, final Method.Action1<String> failCallback) {
        // Commands 1 and 5 are marked mustSend true; all others go through with false.
        if(cmd == 1 || cmd == 5) {
            sendEmbMessage(cmd, true, lat, lng, failCallback);
        } else {
            sendEmbMessage(cmd, false, lat, lng, failCallback);
        }
    }
    
    /**
     * Dispatches on action: 1 and 2 start, 3 uploads a position, 4 leaves; every branch uses the
     * current mLocationShareId rather than a passed id.
     */
    private void sendEmbMessage(int action, boolean mustSend, Double lat, Double lng, Method.Action1<String> failCallback) {
        switch (action) {
            case 1://开始共享
            case 2://加入共享
                handleStart(failCallback);
                break;
            case 3://位置更新
                // Both values must be present to use them; if either is null, both are taken from
                // the last fix.
                if(lat != null && lng != null) {
                    handleUpdate(mLocationShareId, lat, lng);
                } else {
                    handleUpdate(mLocationShareId, mCurrentLat, mCurrentLng);
                }
                break;
            case 4://离开共享
                handleLeave(mLocationShareId);
                break;
        }
    }
    
    /**
     * Sends the start request from the current peer fields and last fix, with compassDegree fixed
     * at 0. It does the work on the computation scheduler and handles the result on the main
     * thread, where it persists the session row and broadcasts the member list.
     */
    private void handleStart(final Method.Action1<String> failCallback) {
        try {
            LogPrint.debug(TAG, "handleStart");
            JsonObject startObject = new JsonObject();
            startObject.addProperty("toCompany", mTalkWithCompany);
            startObject.addProperty("toId", mTalkWithId);
            startObject.addProperty("toName", mTalkWithName);
            startObject.addProperty("toType", mTalkWithType);
            startObject.addProperty("latitude", mCurrentLat);
            startObject.addProperty("longitude", mCurrentLng);
            startObject.addProperty("compassDegree", 0);
            HttpLocationShareService.Instance.start(startObject)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DataResult2<JsonArray>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(DataResult2<JsonArray> starttDataResult) {
                            if(starttDataResult!= null){
                                LogPrint.debug(TAG,"starttDataResult:"+starttDataResult);
                                LogPrint.debug(TAG,"starttDataResult:"+starttDataResult.isSuccess());
                                LogPrint.debug(TAG,"starttDataResult:"+starttDataResult.getMessage());
                                LogPrint.debug(TAG,"starttDataResult:"+starttDataResult.getCode());
                                LogPrint.debug(TAG,"starttDataResult:"+starttDataResult.getData());
                                LogPrint.debug(TAG,"starttDataResult:"+starttDataResult.getTotal());
                            }
                            // An unsuccessful result ends here after logging, without touching
                            // state or calling failCallback.
                            if (!starttDataResult.isSuccess()) {
                                LogPrint.debug(TAG, "发起失败：" + starttDataResult.getMessage());
                                return;
                            }
                            JsonArray jsonArray = starttDataResult.getData();
                            // Each array element is one member; for example, a two-element array
                            // stores memberCount 2 and takes the session id from element 0.
                            if (jsonArray!=null && jsonArray.size() > 0){

                                // Wraps the row write so a parse failure on any member rolls back
                                // the session record.
                                ActiveAndroid.beginTransaction();
                                try{
                                    String sessionId = null;
                                    ArrayList<DLocationShareMemberModel> memberModels = new ArrayList<>();
                                    for(int i=0;i<jsonArray.size();i++){
                                        JsonObject jsonObject=jsonArray.get(i).getAsJsonObject();
                                        DLocationShareMemberModel memberModel = GsonFactory.getGson().fromJson(jsonObject,DLocationShareMemberModel.class);
                                        memberModels.add(memberModel);
                                        if (i == 0){
                                            // Only the first member supplies the session id; later
                                            // elements are just collected for the broadcast.
                                            String localSessionId = createLocalSessionId(mTalkWithId);
                                            sessionId = memberModel.getSessionId();
                                            mLocationShareId = sessionId;
                                            //需要找到这条记录，然后看一下，是否加入了共享，保持始终只有1个日志记录
                                            DLocationShareSessionModel sessionModel = DLocationShareSessionModel.getLocationShareRecord(mTalkWithType, localSessionId).querySingle();
                                            if(sessionModel == null) {
                                                sessionModel = new DLocationShareSessionModel();
                                            }
                                            sessionModel.setTalkWithType(mTalkWithType);
                                            sessionModel.setLocalSessionId(localSessionId);
                                            sessionModel.setSessionId(sessionId);
                                            sessionModel.setMemberCount(jsonArray.size());
                                            sessionModel.setRunning(true);
                                            sessionModel.setJoin(true);
                                            sessionModel.save();
                                        }
                                    }
                                    // The session model is saved within this transaction.
                                    ActiveAndroid.setTransactionSuccessful();
                                    // Sent only when every member parsed; an exception jumps to
                                    // the catch, skipping both the commit mark and the broadcast.
                                    sendStartShareBroadcase(mTalkWithType,mTalkWithId,sessionId,memberModels);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }finally{
                                    ActiveAndroid.endTransaction();
                                }
                            }else{
                                LogPrint.debug(TAG, "发起失败：" + (jsonArray == null ? 0 : jsonArray.size()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if(failCallback != null) {
                                // Network or parse errors become a message, with the localized
                                // invite-failure text supplied as its default.
                                failCallback.invoke(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.invite_fail)));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * With an empty session id it looks up the stored record for the current peer, so destroy
     * works even when this instance never received a share id.
     */
    private void handleLeave(String sessionId) {
        if(TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(mTalkWithId)) {
            DLocationShareSessionModel sessionModel = DLocationShareSessionModel.getLocationShareRecord(mTalkWithType, createLocalSessionId(mTalkWithId)).querySingle();
            if(sessionModel != null)
                sessionId = sessionModel.getSessionId();
        }
        if(TextUtils.isEmpty(sessionId))
            return;
        // The peer is captured now because initParams or clearData may change the fields before
        // the asynchronous reply arrives.
        final int leaveTalkWithType = mTalkWithType;
        final String leaveTalkWithId = mTalkWithId;
        LocationShareHelper.handleLeave(sessionId, leaveTalkWithType, leaveTalkWithId, new Method.Action1<DataResult2<JsonObject>>() {
            @Override
            public void invoke(DataResult2<JsonObject> jsonObjectResponseObject) {
                if(jsonObjectResponseObject != null && jsonObjectResponseObject.isSuccess()) {
                    // On success the peer's row is marked not joined and a state-change broadcast
                    // goes out, whatever the current peer is.
                    DLocationShareSessionModel.saveIsJoin(false, leaveTalkWithType, createLocalSessionId(leaveTalkWithId));
                    sendJoinBroadcast(leaveTalkWithType,leaveTalkWithId);
                    // State is reset only if the singleton still points at the peer that was left,
                    // so a late reply for an earlier peer cannot wipe a newer conversation.
                    if(TextUtils.equals(mTalkWithId, leaveTalkWithId))
                        clearData();//离开成功后复位状态
                }
            }
        });
    }
    
    /**
     * Uploads one position for the given session; the reply and any error are only logged, so a
     * failed update is not retried.
     */
    private void handleUpdate(String sessionId, double lat, double lng) {
        if(TextUtils.isEmpty(sessionId))
            return;
        JsonObject updateObject = new JsonObject();
        updateObject.addProperty("sessionId", sessionId);
        updateObject.addProperty("latitude", lat);
        updateObject.addProperty("longitude", lng);
        updateObject.addProperty("compassDegree", 0);
        HttpLocationShareService.Instance.update(updateObject)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult2<JsonObject> jsonObjectDataResult2) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * context must be an Activity, since it is cast to apply the transition. When tryRemind is set
     * and the peer's share is not yet joined, the screen opens only after the user confirms;
     * otherwise it opens at once.
     */
    public static void startLocationShareFragment(final Context context, boolean tryRemind, final int talkWithType, final String talkWithId, final String talkCompany, final String talkWithName) {
        final Method.Action action = new Method.Action() {
            @Override
            public void invoke() {
                Intent intent = NormalFragmentActivity.makeIntent(context, RealTimeLocationSharingFragment.class);
                intent.putExtra("talk_with_id_intent_flag", talkWithId);
                intent.putExtra("talk_with_type_intent_flag", talkWithType);
                intent.putExtra("talk_with_company_intent_flag", talkCompany);
                intent.putExtra("talk_with_name_intent_flag", talkWithName);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.push_down_in, R.anim.fade_out);
            }
        };
        // Membership is read from the stored row for this peer's local session id, not from the
        // singleton's fields.
        boolean isJoin = DLocationShareSessionModel.isJoin(talkWithType, createLocalSessionId(talkWithId));
        if(tryRemind && !isJoin) {
            new CommonDialog2.Builder(context)
                    .setMessage(UITools.getLocaleTextResource(R.string.join_location_sharing_now))
                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View v, int itemId) {
                            if(itemId == -1) {//点击确定按钮
                                action.invoke();
                            }
                        }
                    }).create().show();
        } else {
            action.invoke();
        }
    }
    
    /**
     * 计算会话Id
     */
    public static String createLocalSessionId(String toId) {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if(loginInfo == null)
            return "";
        String myId = loginInfo.getUserId();
        if(TextUtils.isEmpty(toId))
            return myId;
        List<String> ids = new ArrayList<>();
        ids.add(myId);
        ids.add(toId);
        Collections.sort(ids);
        return ids.get(0) + "-" + ids.get(1);
    }

    public static void sendJoinBroadcast(int talkWithType, String talkWithId) {
        // The talkWithType extra carries the local session id string from createLocalSessionId,
        // and the int talkWithType argument is not put in the intent, so receivers read that key
        // as a String.
        Intent locationShareStateChangeIntent = new Intent(CommonStatic.ACTION_LOCATION_SHARE_STATE_CHANGE);
        locationShareStateChangeIntent.putExtra("talkWithId", talkWithId);
        locationShareStateChangeIntent.putExtra("talkWithType", createLocalSessionId(talkWithId));
        CMBaseApplication.Instance.sendLocalBroadcast(locationShareStateChangeIntent);
    }
    /**
     * Announces a started share to local receivers with the peer, share id and member list.
     */
    public static void sendStartShareBroadcase(int talkWithType, String talkWithId,String locationShareId,ArrayList<DLocationShareMemberModel> memberModels) {
        Intent locationShareStateChangeIntent = new Intent("broadcast_receiver_intent_start_share_filter_flag");
        locationShareStateChangeIntent.putExtra("talkWithId", talkWithId);
        locationShareStateChangeIntent.putExtra("talkWithType", talkWithType);
        locationShareStateChangeIntent.putExtra("locationShareId", locationShareId);
        // ArrayList implements Serializable, so the list is stored through the Serializable
        // putExtra overload.
        locationShareStateChangeIntent.putExtra("MemberModel",memberModels);
        CMBaseApplication.Instance.sendLocalBroadcast(locationShareStateChangeIntent);
    }
    
    
}
