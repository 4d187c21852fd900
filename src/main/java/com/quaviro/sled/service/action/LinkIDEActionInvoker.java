/*
 * Links the app to the server given by the server parameter. It posts a JSON description of the
 * app's name and its SSO, UAM, file-storage and server-config addresses, showing a non-cancelable
 * progress dialog while it waits. On a successful response the dialog reports success and then
 * logs in through the auth module with the key parameter. A failed call or a non-2xx response
 * shows the request-timeout message instead. The dialog is created when the stream is subscribed
 * and shared with the observer through an AtomicReference.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LinkIDEActionInvoker extends BaseActionInvoker {

    public LinkIDEActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        LogPrint.debug("");
        final String key = params.getProperty("key");
        final String server = params.getProperty("server");
        // Both key and server are required; if either is empty, a long toast lists the action name
        // and both values, and nothing is sent.
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(server)) {
            final String actionName = this.actionName;
            BaseApplication.Instance.postToast("key or server can not be empty\n" +
                    "actionName:" + actionName + "\n" +
                    "key:" + key + "\n" +
                    "server:" + server + "\n", Toast.LENGTH_LONG);
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", UITools.getLocaleTextResource(R.string._app_name));
        jsonObject.addProperty("sso", ATCompileUtil.SSO_URL);
        jsonObject.addProperty("uam", ATCompileUtil.UAM_URL);
        jsonObject.addProperty("store", ATCompileUtil.FILE_STORAGE_URL);
        jsonObject.addProperty("serverConfigUrl", CommonService.getServerConfigPath());
        // server is used directly as the full URL of the POST.
        final Request request = new Request.Builder()
                .url(server).post(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()))
                .build();
        // Holds the dialog created in doOnSubscribe so that onNext and onError can update it.
        // doOnSubscribe fires before the source is subscribed, so the dialog is set before any
        // response arrives.
        final AtomicReference<ProgressDialog> progressDialog = new AtomicReference<>();
        Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(final ObservableEmitter<Response> emitter) throws Exception {
                // enqueue runs the call on OkHttp's own dispatcher threads, so the io scheduler
                // only starts it. The emitter never gets onComplete, only onNext or onError.
                CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        emitter.onNext(response);
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    ProgressDialog dialog = new ProgressDialog(context);
                    dialog.setCancelable(false);
                    dialog.setMessage("LinkIDE");
                    dialog.show();
                    progressDialog.set(dialog);
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Response>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    // Every network failure shows the same localized request-timeout text,
                    // whatever the cause.
                    progressDialog.get().error(UITools.getLocaleTextResource(R.string.request_timeout_try_later), null);
                }

                @Override
                public void onNext(Response response) {
                    LogPrint.debug("");
                    // A non-2xx status is reported the same way as a network failure.
                    if (!response.isSuccessful()) {
                        progressDialog.get().error(UITools.getLocaleTextResource(R.string.request_timeout_try_later), null);
                        return;
                    }
                    // The QR-code login with key is passed as the action of the dialog's success
                    // call rather than run here directly.
                    progressDialog.get().success(UITools.getLocaleTextResource(R.string.success), new Method.Action() {
                        @Override
                        public void invoke() {
                            ModuleApiManager.getAuthApi().loginByQcode(context, key);
                        }
                    });
                }
            });
    }
}
