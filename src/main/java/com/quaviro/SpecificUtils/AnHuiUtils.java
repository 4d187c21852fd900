/*
 * Manages an account id kept in the Login SharedPreferences file. getIntentData copies it from a
 * launching Intent, getPoliceId and setPoliceId read and write it, and loadLoginName hands it to a
 * callback. When nothing is cached, loadLoginName instead queries a local HTTP endpoint with the
 * device imei on a new thread. It then delivers the returned userAcc on the main thread through
 * doOnMainThread. Every failure of that lookup ends in the same localized toast rather than a
 * callback, so the callback runs at most once and possibly never.
 */
package com.quaviro.SpecificUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AnHuiUtils {
    private static final String SP_NAME = "Login";
    private static final String SP_POLICEID_KEY = "login_policeId";
    private static final String INTENT_POLICEID_KEY = "policeId";

    public static void getIntentData(Intent intent) {
        if (intent == null) {
            return;
        }

        String loginName = null;

        if (intent.getExtras() != null) {
            loginName = intent.getExtras().getString(INTENT_POLICEID_KEY);
        }

        // Both branches read the same key. When the Bundle value is null or empty, the second call
        // still stores whatever getStringExtra returns, which may be null.
        if (loginName != null && !loginName.isEmpty()) {
            /*获取警号的方式1*/
            setPoliceId(loginName);
        } else {
            //获取警号的方式2
            setPoliceId(intent.getStringExtra(INTENT_POLICEID_KEY));
        }
    }

    //获取登录警号
    public static void loadLoginName(final Method.Action1<String> action1) {
        // A cached id is used once: it goes to the callback and is then set to null, so the next
        // call takes the network path. With a null callback the id stays cached.
        final String loginId = getPoliceId();
        if (loginId != null && !loginId.isEmpty()) {
            if (action1 != null) {
                action1.invoke(loginId);
                //旁路获取账号流程之后清空警号缓存
                setPoliceId(null);
            }
        } else {
            // execute blocks until the response arrives, so the request runs on a new thread and
            // the callback is later posted to the main thread, not the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String imei = CMBaseApplication.getDeviceInfo().get("imei");
                        String url = "http://127.0.0.1:31400/JWT/jk.JlDevice/getUserBydev?deviceFlags="+imei;
                        LogPrint.debug("AHYDJW",url);
                        JSONObject result = new JSONObject();
                        final Request.Builder reqBuilder = new Request.Builder();
                        reqBuilder.url(url);
                        reqBuilder.addHeader("Content-Type", "text/json");
                        Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(reqBuilder.build()).execute();

                        // On a non-successful response result stays an empty JSONObject, so
                        // getBoolean below throws and the catch shows the toast.
                        if (response.isSuccessful()) {
                            String data = response.body().string();
                            result = new JSONObject(data);
                        }

                        LogPrint.debug("AHYDJW", result.toString());

                        boolean isSuccess = result.getBoolean("success");
                        if (isSuccess) {
                            // A missing data object or userAcc field makes these calls throw,
                            // which the catch also turns into the toast.
                            String loginStr = result.getJSONObject("data").getString("userAcc");
                            if (loginStr != null) {
                                doOnMainThread(new Method.Action() {
                                    @Override
                                    public void invoke() {

                                        if (action1 != null) {
                                            action1.invoke(loginStr);
                                        }


                                    }
                                });
                            } else {
                                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.enter_account_and_password), 0);
                            }
                        } else {
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.enter_account_and_password), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.enter_account_and_password), 0);
                    }
                }

            }).start();

        }
    }


    //获取Sp中缓存的警号
    public static String getPoliceId() {

        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_POLICEID_KEY, null);
    }

    //缓存到sp中
    public static void setPoliceId(String policeId) {
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_POLICEID_KEY, policeId);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }


    public static boolean isEnablePoliceId() {
        // Reads a flag from ATCompileUtil.ATLogin rather than any stored state.
        return ATCompileUtil.ATLogin.LOGIN_FOR_ANHUI_ENABLE;
    }

    /**
     * 在主线程里进行UI操作的方法封装
     */
    private static void doOnMainThread(final Method.Action action) {
        // Both subscribeOn and observeOn use the main thread, so action runs there. The emitted
        // value only triggers a debug log. An exception from action goes to the error consumer and
        // is logged, not thrown. With a null action nothing is emitted and the stream never
        // completes.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                if (action != null) {
                    action.invoke();
                    emitter.onNext(123);
                    emitter.onComplete();
                }

            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())//指定主线程
                .observeOn(AndroidSchedulers.mainThread())//指定主线程
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        LogPrint.debug("onNext", "");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogPrint.debug("onError", "");
                    }
                });

    }
}
