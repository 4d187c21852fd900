/*
 * Keeps the locally stored state of location-sharing sessions in step with push events and server
 * calls, and tells listeners when that state changes. The handleAPN methods write running and
 * joined flags through DLocationShareSessionModel, keyed by the local id from
 * SingleLocationShareService.createLocalSessionId, and then send
 * ACTION_LOCATION_SHARE_STATE_CHANGE as a local broadcast. handleLeave, usersLeave and
 * locationShareEnd read the stored server session id and post it to HttpLocationShareService. Each
 * request runs on a computation thread, and its result is observed on the main thread. usersLeave
 * and notifyUserLeave also broadcast a cmd 4 payload for each departing user.
 */
package com.quaviro.sled.LocationShare;

import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.http.HttpLocationShareService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationShareHelper {
    /**
     * Log tag, used only by the debug output in handleLeave.
     */
    private static final String TAG = "SingleLocationShareService";
    /**
     * 共享位置状态改变
     *
     * @param talkWithType
     * @param talkWithId
     */
    public static void actionLocationShareStateChange(int talkWithType, String talkWithId) {
        // The receiver gets the local session id, not the raw talkWithId, which is the same key
        // the handlers pass to DLocationShareSessionModel.
        Intent locationShareStateChangeIntent = new Intent(CommonStatic.ACTION_LOCATION_SHARE_STATE_CHANGE);
        locationShareStateChangeIntent
                .putExtra("talkWithId", SingleLocationShareService.createLocalSessionId(talkWithId));
        locationShareStateChangeIntent.putExtra("talkWithType", talkWithType);
        // Delivered as an in-process local broadcast, so only receivers registered inside this app
        // see it.
        CMBaseApplication.Instance.sendLocalBroadcast(locationShareStateChangeIntent);
    }

    /**
     * 处理共享位置发起消息
     *
     * @param talkWithType
     * @param talkWithId
     * @param sessionId
     * @param time
     */
    public static void handleAPNLocationShareStart(int talkWithType, String talkWithId, String sessionId, String initiatorId, long time) {
        boolean result = DLocationShareSessionModel.saveIsRunning(true, talkWithType, SingleLocationShareService.createLocalSessionId(talkWithId), sessionId, time);
        // A false result from saveIsRunning ends the handler here, with no join flag written and
        // no broadcast sent.
        if (!result) {
            return;
        }
        // Only the login user who started the session is marked as joined. A null or different
        // initiator skips this step but still triggers the broadcast.
        if (initiatorId != null && initiatorId.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            DLocationShareSessionModel.saveIsJoin(true, talkWithType, SingleLocationShareService.createLocalSessionId(talkWithId));
        }
        LocationShareHelper.actionLocationShareStateChange(talkWithType, talkWithId);
    }

    /**
     * 加入共享位置
     *
     * @param talkWithType
     * @param talkWithId
     */
    public static void handleAPNLocationShareJsoin(int talkWithType, String talkWithId, String joiningId) {
        // Another user's join changes no stored flag, but it still broadcasts so listeners can
        // refresh.
        if (joiningId != null && joiningId.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            DLocationShareSessionModel.saveIsJoin(true, talkWithType, SingleLocationShareService.createLocalSessionId(talkWithId));
        }
        LocationShareHelper.actionLocationShareStateChange(talkWithType, talkWithId);
    }

    /**
     * 退出共享位置
     */
    public static void handleAPNLocationShareLeave(int talkWithType, String talkWithId, String joiningId) {
        // The join flag is cleared only when the current login user is the one leaving. The
        // running flag is left unchanged.
        if (joiningId != null && joiningId.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            DLocationShareSessionModel.saveIsJoin(false, talkWithType, SingleLocationShareService.createLocalSessionId(talkWithId));
        }
        LocationShareHelper.actionLocationShareStateChange(talkWithType, talkWithId);
    }

    /**
     * 位置共享结束
     */
    public static void handleAPNLocationShareEnd(int talkWithType, String talkWithId) {
        // Unlike the leave handler, this clears the join flag no matter who ended the session, and
        // it does not touch the running flag.
        DLocationShareSessionModel.saveIsJoin(false, talkWithType, SingleLocationShareService.createLocalSessionId(talkWithId));
        LocationShareHelper.actionLocationShareStateChange(talkWithType, talkWithId);
    }

    /**
     * Rewrites the end message as a control message, then saves it together with the running and
     * joined flags. The flags are keyed by msg's own talk type and id, while the broadcast uses
     * the talkWithType and talkWithId parameters.
     */
    public static void handleAPNLocationShareEnd(MessageModel msg, JSONObject msgContent, int talkWithType, String talkWithId, String sessionId, long time) {
        try {
            // endTransaction in the finally block always runs. The saves commit only if
            // setTransactionSuccessful was reached, which happens only after every step succeeded,
            // and otherwise they roll back.
            ActiveAndroid.beginTransaction();

            MessageModel messageModel = LocationShareEngMsgToCtrlMsg(msg, msgContent);
            messageModel.save();
            DLocationShareSessionModel.saveIsRunning(false, msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()), sessionId, time);
            DLocationShareSessionModel.saveIsJoin(false, msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()));
            LocationShareHelper.actionLocationShareStateChange(talkWithType, talkWithId);
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception is only printed, so the caller gets no signal that the message and
            // flags were not saved.
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Changes and returns the same msg object. Group chats get cmd 13, private chats get cmd 26,
     * and any other talk type gets no cmd. The localized brief becomes both the keyword and a
     * field in the content.
     */
    private static MessageModel LocationShareEngMsgToCtrlMsg(MessageModel msg, JSONObject msgContent)
            throws
            JSONException {
        String brief = UITools.getLocaleTextResource(R.string.location_sharing_is_over);
        msg.setMsgType(BaseMessageModel.MSG_TYPE_CTRL);
        if (msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_GROUP) {
            msgContent.put("cmd", 13);
        } else if (msg.getTalkWithType() == BaseMessageModel.TALK_WITH_TYPE_PRIVATE) {
            msgContent.put("cmd", 26);
        }
        msgContent.put("brief", brief);
        msg.setKeyword(brief);
        // The content is serialized only after cmd and brief are put, so the stored JSON includes
        // both.
        msg.setContent(msgContent.toString());
        return msg;
    }


    /**
     * When sId is null, the id is taken from the stored session record. An empty but non-null sId
     * skips that lookup and then stops at the emptiness check.
     */
    public static void handleLeave(String sId, int talkWithType, String talkWithId
            , Method.Action1<DataResult2<JsonObject>> callBack) {
        if (sId == null) {
            DLocationShareSessionModel dLocationShareSessionModel = DLocationShareSessionModel.getLocationShareRecord(talkWithType
                    , SingleLocationShareService.createLocalSessionId(talkWithId)).querySingle();
            if (null != dLocationShareSessionModel) {
                sId = dLocationShareSessionModel.getSessionId();
            }
        }
        LogPrint.debug(TAG, "handleLeave sId:" + sId);
        // With no session id, no request is sent and callBack is never invoked.
        if (TextUtils.isEmpty(sId)) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sessionId", sId);
        //告诉服务器要离去
        HttpLocationShareService.Instance.leave(jsonObject)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2<JsonObject>>() {
                    // The Disposable is not kept, so this request cannot be cancelled from here.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Logs the result's fields and then forwards it to callBack, if one was given,
                    // on the main thread.
                    @Override
                    public void onNext(DataResult2<JsonObject> jsonObjectDataResult2) {
                        if (jsonObjectDataResult2 != null) {
                            LogPrint.debug(TAG, "starttDataResult:" + jsonObjectDataResult2);
                            LogPrint.debug(TAG, "starttDataResult:" + jsonObjectDataResult2.isSuccess());
                            LogPrint.debug(TAG, "starttDataResult:" + jsonObjectDataResult2.getMessage());
                            LogPrint.debug(TAG, "starttDataResult:" + jsonObjectDataResult2.getCode());
                            LogPrint.debug(TAG, "starttDataResult:" + jsonObjectDataResult2.getData());
                            LogPrint.debug(TAG, "starttDataResult:" + jsonObjectDataResult2.getTotal());
                        }
                        if (null != callBack) {
                            callBack.invoke(jsonObjectDataResult2);
                        }
                    }

                    // On failure callBack is not invoked, so callers hear nothing back.
                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug(TAG, "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 多人离开
     *
     * @param userModels
     */
    public static void usersLeave(int talkWithType, String talkWithId, List<DUserModel> userModels) {
        // A null or empty list sends neither broadcasts nor a request.
        if (userModels == null || userModels.isEmpty()) {
            return;
        }
        // The session id is resolved before the loop. Without one, no user is announced and the
        // server is not called.
        String sId = findSessionId(talkWithType, talkWithId);

        if (TextUtils.isEmpty(sId)) return;

        List<String> users = new ArrayList<>();
        for (int i = 0; i < userModels.size(); i++) {
            DUserModel userModel = userModels.get(i);
            // The id is added before the try block, so a failure while building or sending this
            // user's broadcast still leaves the user in the server request.
            users.add(userModel.getUserId());
            //告诉前端队友位置销毁
            try {
                JSONObject jsonContent = new JSONObject();
                jsonContent.put("cmd", 4);
                jsonContent.put("loc_share_id", sId);
                String flag = "broadcast_receiver_intent_filter_flag";
                // When the departing user is the current login user, the broadcast goes out under
                // the delete-from-group action instead of the usual one.
                if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userModel.getUserId())) {
                    //如果将你踢出
                    flag = "broadcast_receiver_intent_delete_from_group_filter_flag";
                }
                Intent intent = new Intent(flag);
                intent.putExtra("talkWithType", talkWithType);
                intent.putExtra("talkWithId", talkWithId);
                intent.putExtra("content", jsonContent.toString());
                intent.putExtra("userId", userModel.getUserId());
                intent.putExtra("userName", userModel.getName());
                BaseApplication.Instance.sendLocalBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // All departing users go into one request as a single comma-joined userIds value.
        String userIds = ArrayUtil.join(users, ",");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sessionId", sId);
        jsonObject.addProperty("userIds", userIds);
        //告诉服务器要离去
        HttpLocationShareService.Instance.usersLeave(jsonObject)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The result and any error are only logged, and nothing is reported to the
                    // caller.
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
     * 关闭共享位置
     */
    public static void locationShareEnd(int talkWithType, String talkWithId) {
        // Calls the same leave endpoint as handleLeave, but with no callback, and it first returns
        // early on an empty talkWithId.
        if (TextUtils.isEmpty(talkWithId)) return;
        String sId = findSessionId(talkWithType, talkWithId);
        if (TextUtils.isEmpty(sId)) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sessionId", sId);
        //告诉服务器要离去
        HttpLocationShareService.Instance.leave(jsonObject)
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
     * 单人离开
     */
    public static void notifyUserLeave(int talkWithType, String talkWithId, DUserModel userModel) {
        // Announces the departure only to local receivers and makes no server call.
        if (null == userModel || TextUtils.isEmpty(talkWithId)) {
            return;
        }
        // sId may be null here, and the method broadcasts anyway. org.json drops a key whose value
        // is put as null, so the content would then lack loc_share_id.
        String sId = findSessionId(talkWithType, talkWithId);
        //告诉前端队友位置销毁
        try {
            JSONObject jsonContent = new JSONObject();
            jsonContent.put("cmd", 4);
            jsonContent.put("loc_share_id", sId);
            // Always uses the plain action, even when the user is the current login user, unlike
            // usersLeave.
            Intent intent = new Intent("broadcast_receiver_intent_filter_flag");
            intent.putExtra("talkWithType", talkWithType);
            intent.putExtra("talkWithId", talkWithId);
            intent.putExtra("content", jsonContent.toString());
            intent.putExtra("userId", userModel.getUserId());
            intent.putExtra("userName", userModel.getName());
            BaseApplication.Instance.sendLocalBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored server session id, or null. A missing record and an empty stored id both
     * come back as null, so callers can check either way.
     */
    public static String findSessionId(int talkWithType, String talkWithId) {
        String sId = null;
        DLocationShareSessionModel model = DLocationShareSessionModel.getLocationShareRecord(talkWithType, SingleLocationShareService.createLocalSessionId(talkWithId)).querySingle();
        if (null != model) {
            sId = model.getSessionId();
        }
        if (TextUtils.isEmpty(sId)) return null;
        return sId;
    }
}
