/*
 * Implements face verification and face-login bookkeeping without capturing a face. getFaceData
 * reports success at once with an empty result. The two verify methods send the given feature
 * strings to InstrumentService on an I/O thread and report back on the main thread through a
 * non-cancelable ProgressDialog, which is handed the caller's callback as its follow-up action.
 * Face-login opt-in is a JSON array of {loginId, name} entries kept through SharedPrefManager,
 * edited by saveIsOpenFaceLogin and read by isOpenFaceLogin. Registration status is a per-user
 * flag set locally or refreshed from the server by getServerConfig. Methods without an explicit
 * login id take the current user from the auth module's login info.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.InstrumentService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import rx.extension.RxHelper;

public class EmptyFaceVerifyApi implements IFaceVerifyApi {
    /**
     * Configuration values reachable through the get/set accessors at the end of the class; no
     * verification method here reads them.
     */
    private String faceServer;
    private String faceAppId;
    private String faceAppSer;
    private String faceLicence;
    /**
     * Keys of each entry in the stored face-login array; saving and lookup both expect every entry
     * to carry LOGIN_ID.
     */
    private static final String LOGIN_ID = "loginId";
    private static final String USER_NAME = "name";

    @Override
    public void getFaceData(Activity context, UseFor useFor, JSONObject output,
                            Method.Action2<Activity, JSONObject> successCallback, Method.Action2<Integer, String> errorCallback, Method.Action cancelCallback) {
        // The output argument and the error and cancel callbacks are ignored. Success fires
        // synchronously with a null Activity and a new empty JSONObject, so the success callback
        // cannot rely on its Activity argument.
        if (successCallback != null)
            successCallback.invoke((Activity) null, new JSONObject());
    }

    @Override
    public void doServerFaceVerify(Context context, String picStr, String livingPicStr, final Method.Action2<Boolean, String> callback) {
        // Without a callback no one could learn the result, so no dialog is shown and no request
        // is made.
        if (callback == null) return;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        // The user cannot dismiss the dialog while the request is running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(com.quaviro.sled.util.UITools.getLocaleTextResource(R.string.in_the_validation));
        progressDialog.show();
        // Request body: feature and livingFeature carry the caller's two strings as given, and
        // isVerifyLiving is always true.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("feature", picStr);
        jsonObject.addProperty("livingFeature", livingPicStr);
        jsonObject.addProperty("isVerifyLiving", true);
        Observable.create(new ObservableOnSubscribe<DataResult2<String>>() {
            @Override
            public void subscribe(ObservableEmitter<DataResult2<String>> e) throws Exception {
                try {
                    // When the service URI is empty, the remote server config is loaded first, on
                    // this I/O thread, before the request is made.
                    if(TextUtils.isEmpty(ATCompileUtil.INSTRUMENT_URI)){
                        ServerConfigManager.loadRemote();
                    }
                    // The service result is fetched synchronously inside subscribe, which runs on
                    // Schedulers.io() because of subscribeOn below; exceptions from config loading
                    // or the call go to onError unchanged.
                    DataResult2<String> dataResult2 = RxHelper.getNextFirstResult(InstrumentService.Instance.verifyFace(jsonObject));
                    e.onNext(dataResult2);
                } catch (Throwable throwable) {
                    e.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult2<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(DataResult2<String> dataResult2) {
                // When the server answers but isSuccess() is false, the error dialog is shown and
                // the callback gets false.
                final String failData = dataResult2.getData();
                // On success the dialog shows the server's data text if it has any, else the
                // localized verify_success text, and the follow-up action gives the caller true
                // with no message.
                if(dataResult2.isSuccess()){
                    progressDialog.success(TextUtils.isEmpty(dataResult2.getData())
                            ? UITools.getLocaleTextResource(R.string.verify_success) : dataResult2.getData(), new Method.Action() {
                        @Override
                        public void invoke() {
                            callback.invoke(true, null);
                        }
                    });
                } else {
                    progressDialog.error(UITools.getLocaleTextResource(R.string.verify_fail), new Method.Action() {
                        @Override
                        public void invoke() {
                            callback.invoke(false, failData);
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable e) {
                // A config or transport error passes the exception's own message, which can be
                // null, as the failure text.
                progressDialog.error(UITools.getLocaleTextResource(R.string.verify_fail), new Method.Action() {
                    @Override
                    public void invoke() {
                        callback.invoke(false, e.getMessage());
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Same dialog and threading flow as doServerFaceVerify, but it calls faceDistinguish, expects
     * a JsonArray result and reports failures differently.
     */
    @Override
    public void doMultiFaceVerify(Context context, String picStr, String livingPicStr, final Method.Action2<Boolean, String> callback) {
        if (callback == null) return;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(com.quaviro.sled.util.UITools.getLocaleTextResource(R.string.in_the_validation));
        progressDialog.show();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("feature", picStr);
        jsonObject.addProperty("livingFeature", livingPicStr);
        jsonObject.addProperty("isVerifyLiving", true);
        Observable.create(new ObservableOnSubscribe<DataResult2<JsonArray>>() {
            @Override
            public void subscribe(ObservableEmitter<DataResult2<JsonArray>> e) throws Exception {
                try {
                    if(TextUtils.isEmpty(ATCompileUtil.INSTRUMENT_URI)){
                        ServerConfigManager.loadRemote();
                    }
                    DataResult2<JsonArray> dataResult2 = RxHelper.getNextFirstResult(InstrumentService.Instance.faceDistinguish(jsonObject));
                    e.onNext(dataResult2);
                } catch (Throwable throwable) {
                    // Every failure becomes a RuntimeException with the localized setup_failed
                    // text, so onError never sees the original cause or its message.
                    e.onError(new RuntimeException(UITools.getLocaleTextResource(R.string.setup_failed)));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult2<JsonArray>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(DataResult2<JsonArray> dataResult2) {
                final JsonArray result = dataResult2.getData();
                if (dataResult2.isSuccess()) {
                    progressDialog.success(UITools.getLocaleTextResource(R.string.verify_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            // On success the caller receives the array serialized as a JSON
                            // string, so a one-element array arrives as "[{...}]".
                            callback.invoke(true,  result.toString());
                        }
                    });
                } else {
                    progressDialog.error(UITools.getLocaleTextResource(R.string.verify_fail), new Method.Action() {
                        @Override
                        public void invoke() {
                            // Unlike doServerFaceVerify, both a server-side failure and an error
                            // pass null as the message.
                            callback.invoke(false, null);
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable e) {
                // The dialog text comes from CustomException.formatMessage with verify_fail as its
                // second argument; the callback still gets no message.
                progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.verify_fail)), new Method.Action() {
                    @Override
                    public void invoke() {
                        callback.invoke(false, null);
                    }
                });

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void saveIsOpenFaceLogin(Context context, boolean isOpen, String loginId, String name) {
        // A null context or empty login id returns without touching storage.
        if (context == null) return;
        if (TextUtils.isEmpty(loginId))
            return;
        try {
            String faceLoginUserInfo = com.quaviro.sled.util.SharedPrefManager.getFaceLoginUserInfo(context);
            JsonArray jsonArray;
            // With nothing stored yet a fresh empty array is used, so the first opt-in creates the
            // list.
            if (TextUtils.isEmpty(faceLoginUserInfo)) {
                jsonArray = new JsonArray();
            } else {
                jsonArray = new Gson().fromJson(faceLoginUserInfo, JsonArray.class);
            }
            int index = -1;
            JsonObject jsonObject;
            // Linear scan for the first entry whose loginId equals the given id; index stays -1
            // when none does.
            for (int i = 0; i < jsonArray.size(); i++) {
                jsonObject = jsonArray.get(i).getAsJsonObject();
                String id = jsonObject.get(LOGIN_ID).getAsString();
                if (loginId.equals(id)) {
                    index = i;
                    break;
                }
            }
            // Only two cases change the array: opening for an absent id appends {loginId, name},
            // and closing for a present id removes it. Opening a listed id or closing an unlisted
            // one leaves it as is, so no duplicates arise. Example: stored [{"loginId":"a",...}];
            // opening "b" gives two entries, then closing "a" leaves only "b".
            if (isOpen && index == -1) {
                jsonObject = new JsonObject();
                jsonObject.addProperty(LOGIN_ID, loginId);
                jsonObject.addProperty(USER_NAME, name);
                jsonArray.add(jsonObject);
            } else if (!isOpen && index >= 0) {
                jsonArray.remove(index);
            }
            // The array is written back even when no entry changed.
            com.quaviro.sled.util.SharedPrefManager.setFaceLoginUserInfo(context, jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveIsOpenFaceLogin(Context context, boolean isOpen) {
        // When no one is logged in this returns quietly; otherwise the current login id and user
        // name fill in the explicit overload.
        if (!ModuleApiManager.getAuthApi().isLogin()) return;
        String loginId = ModuleApiManager.getAuthApi().getLoginInfo().getLoginId();
        String userName = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName();
        saveIsOpenFaceLogin(context, isOpen, loginId, userName);
    }

    @Override
    public boolean isOpenFaceLogin(Context context) {
        // Resolves the current user's login id and delegates to the explicit overload.
        return isOpenFaceLogin(context, ModuleApiManager.getAuthApi().getLoginInfo().getLoginId());
    }

    @Override
    public boolean isOpenFaceLogin(Context context, String loginId) {
        if (context == null) return false;
        // A null context, an empty id or no stored list all give false.
        if (TextUtils.isEmpty(loginId)) return false;
        String faceLoginUserInfo = com.quaviro.sled.util.SharedPrefManager.getFaceLoginUserInfo(context);
        if (TextUtils.isEmpty(faceLoginUserInfo))
            return false;
        // This method has no try block, so a stored value that fails to parse, or an entry without
        // loginId, throws to the caller.
        JsonArray jsonArray = new Gson().fromJson(faceLoginUserInfo, JsonArray.class);
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            String id = jsonObject.get(LOGIN_ID).getAsString();
            if (loginId.equals(id)) return true;
        }
        return false;
    }

    @Override
    public void saveHasFaceRegisterData(Context context, boolean hasFaceRegisterData) {
        // The flag is written under both the user id and the login id keys, while
        // hasFaceRegisterData below reads only the user-id key.
        com.quaviro.sled.util.SharedPrefManager.setFaceRegisterStatus(context, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), hasFaceRegisterData);
        com.quaviro.sled.util.SharedPrefManager.setFaceRegisterStatus(context, ModuleApiManager.getAuthApi().getLoginInfo().getLoginId(), hasFaceRegisterData);
    }

    @Override
    public boolean hasFaceRegisterData(Context context) {
        return SharedPrefManager.getFaceRegisterStatus(context, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
    }

    @Override
    public void getServerConfig() {
        // Returns before any request when no face API is registered or the registered one has this
        // class's simple name, so with this class in place nothing is fetched.
        if (ModuleApiManager.getFaceVerifyApi() == null ||
                ModuleApiManager.getFaceVerifyApi().getClass().getSimpleName().equals(EmptyFaceVerifyApi.class.getSimpleName()))
            return;
        InstrumentService.Instance.isRegisterFace()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DataResult2<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DataResult2<String> stringDataResult2) {
                // A data value of exactly "0" marks the current user as unregistered; any other
                // value, a null data field or a null result marks them registered, so data "1" or
                // "" stores true.
                if (stringDataResult2 != null && "0".equals(stringDataResult2.getData())) {
                    SharedPrefManager.setFaceRegisterStatus(BaseApplication.Instance, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), false);
                } else {
                    SharedPrefManager.setFaceRegisterStatus(BaseApplication.Instance, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), true);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error only an empty debug line is logged, and the stored flag keeps its
                // earlier value.
                LogPrint.debug("");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public String getFaceServer() {
        return faceServer;
    }

    public void setFaceServer(String faceServer) {
        this.faceServer = faceServer;
    }

    public String getFaceAppId() {
        return faceAppId;
    }

    public void setFaceAppId(String faceAppid) {
        this.faceAppId = faceAppid;
    }

    public String getFaceAppSer() {
        return faceAppSer;
    }

    public void setFaceAppSer(String faceAppser) {
        this.faceAppSer = faceAppser;
    }

    public String getFaceLicence() {
        return faceLicence;
    }

    public void setFaceLicence(String faceLicence) {
        this.faceLicence = faceLicence;
    }

    @Override
    public String getServiceAgreementUrl() {
        // Returns null, so no agreement URL is offered.
        return null;
    }

    @Override
    public boolean isLoginByFace(Context context) {
        // True only when the login type stored for the current user id equals this fixed value; a
        // missing (null) stored type gives false because equals is called on the literal.
        return "yue_xiu_face_login_type".equals(com.quaviro.sled.util.SharedPrefManager.getLoginType(context, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()));
    }
}
