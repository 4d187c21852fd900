/*
 * Checks whether the current user belongs to a project and reports the outcome through callbacks.
 * isProjectMember first checks connectivity, then subscribes to BlogService's isProjectMember
 * call, optionally showing a progress dialog while it runs. The reply's d.isProjectMember string
 * is loaded into a DataResult, whose success flag picks between the success action and the error
 * action. Each failure after the request is sent also puts its message into the dialog when one
 * exists.
 */
package com.quaviro.sled.http;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class BlogServiceApi {
    public static void isProjectMember(Context context, String projectId, boolean isShowDialog, final Method.Action1<String> onErrorAction, final Method.Action1 onSucceedAction) {
        // The holder is final so the anonymous callbacks can read it, and it stays empty when no
        // dialog is wanted.
        final AtomicReference<ProgressDialog> atomicProgressDialog = new AtomicReference<>();

        if (isShowDialog)
            atomicProgressDialog.set(new ProgressDialog(context));

        // When offline, only a toast is posted: neither callback runs, and the dialog, created but
        // not yet shown, is left alone.
        if (!NetworkUtil.checkNetwork(BaseApplication.Instance)) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), 0);
            return;
        }

        // The first subscribeOn sends the request on the io scheduler. The second subscribeOn
        // makes doOnSubscribe, which sits between them, run on the main thread so the dialog can
        // be shown there. observeOn then delivers results on the main thread.
        BlogService.Instance.isProjectMember(projectId).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (atomicProgressDialog.get() != null) {
                            atomicProgressDialog.get().setCancelable(false);
                            atomicProgressDialog.get().setMessage(UITools.getLocaleTextResource(R.string.please_wait));
                            atomicProgressDialog.get().show();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        // A null body is treated as failure.
                        if (jsonObject == null){
                            if(onErrorAction != null){
                                onErrorAction.invoke(UITools.getLocaleTextResource(R.string.request_failed_try_again));
                            }
                            onErrorProgress(UITools.getLocaleTextResource(R.string.request_failed_try_again));
                            return;
                        }
                        try {
                            // Expects a body shaped like {"d":{"isProjectMember":...}}. A missing
                            // d object leads to a NullPointerException that the catch below
                            // reports as the generic failure text.
                            JsonElement result = jsonObject.getAsJsonObject("d").get("isProjectMember");
                            DataResult<Boolean> dataResult = new DataResult<>();
                            // The member's string value is handed to DataResult.init, and its
                            // success flag and message are read back below.
                            dataResult.init(result.getAsString());

                            // A missing success action is handled like a failure, so a successful
                            // reply with no onSucceedAction still reaches onErrorAction.
                            if(!dataResult.isS() || onSucceedAction == null){
                                if(onErrorAction != null) {
                                    // A blank server message falls back to the localized
                                    // request_failed_try_again text.
                                    onErrorAction.invoke(TextUtils.isEmpty(dataResult.getM()) ? UITools.getLocaleTextResource(R.string.request_failed_try_again) : dataResult.getM());
                                }
                                onErrorProgress(TextUtils.isEmpty(dataResult.getM()) ? UITools.getLocaleTextResource(R.string.request_failed_try_again) : dataResult.getM());
                            } else {
                                // Only this branch dismisses the dialog; the success action
                                // receives null as its argument.
                                if (atomicProgressDialog.get() != null)
                                    atomicProgressDialog.get().dismiss();
                                onSucceedAction.invoke(null);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            if(onErrorAction != null)
                                onErrorAction.invoke(UITools.getLocaleTextResource(R.string.request_failed_try_again));
                            onErrorProgress(UITools.getLocaleTextResource(R.string.request_failed_try_again));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and HTTP errors are turned into text by
                        // CustomException.formatMessage, with the localized generic failure text
                        // as its fallback.
                        if(onErrorAction != null)
                            onErrorAction.invoke(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.request_failed_try_again)));
                        onErrorProgress(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.request_failed_try_again)));
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Passes the message to the dialog's error method; without a dialog, the
                    // message reaches only onErrorAction.
                    private void onErrorProgress(String message) {
                        if (atomicProgressDialog.get() != null)
                            atomicProgressDialog.get().error(message, null);
                    }

                    private void onErrorProgress(Throwable e) {
                        if (e instanceof TimeoutException) {
                            if(atomicProgressDialog.get() != null)
                                atomicProgressDialog.get().error(NetworkUtil.NOT_AVAILABLE_MESSAGE, null);
                        } else {
                            if(atomicProgressDialog.get() != null)
                                atomicProgressDialog.get().error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.request_failed_try_again)), null);
                        }
                    }
                });
    }
}
