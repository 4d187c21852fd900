/*
 * Wraps two contact lookups in callback form for UI code. getUsersByIds subscribes on the io
 * scheduler and delivers on the Android main thread. The user search first checks connectivity,
 * then subscribes with no scheduler set, so its callbacks run on the thread the request emits on.
 * Both methods report failure to failCallback as a string. Neither keeps the Disposable, so a
 * request that has started cannot be cancelled from here.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ContactServiceApi {
    /**
     * 根据用户ids，在线查询用户人
     * @param ids         当前用户ids
     * @param succeeCallback    成功回调
     * @param failCallback      失败回调
     */
    public static void getUsersByIds(List<String> ids, final Method.Action1<List<DUserModel>> succeeCallback, final Method.Action1<String> failCallback) {
        // Either callback may be null, and every branch below checks it before invoking.
        ContactService.getUsersByIds(ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DUserModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<DUserModel> dUserModels) {
                        LogPrint.debug("onNext", "dUserModels:" + dUserModels);
                        if (succeeCallback != null){
                            succeeCallback.invoke(dUserModels);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("onError", "e:" + e);
                        // Every failure, including a JSON error inside
                        // ContactService.getUsersByIds, is reported with the same network-problem
                        // text; without failCallback that text is shown as a short toast instead.
                        if (failCallback != null) {
                            failCallback.invoke(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
                        } else {
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogPrint.debug("getUsersByIds", "onCompleted");
                    }
                });
    }

    /**
     * 根据keyword，页码，以及范围入参，在线查询用户信息
     * @param keyword           查询关键字
     * @param page              页码
     * @param size              每页条数
     * @param scope             查询范围
     * @param succeeCallback    成功回调
     * @param failCallback      失败回调
     */
    public static void syncSearchUsersOnline (String keyword, int  page, int size, int scope, final Method.Action1<List<DUserModel>> succeeCallback, final Method.Action1<String> failCallback) {
        // When offline, the request is never made: failCallback gets the network-unavailable text,
        // or, with no failCallback, the method just returns.
        if (!NetworkUtil.checkNetwork(BaseApplication.Instance)) {
            if (failCallback != null) {
                failCallback.invoke(UITools.getLocaleTextResource(R.string.network_unavailable));
            }
            return;
        }
        // Calls the raw endpoint, so the DataResult is checked here by hand instead of in
        // ContactService.
        ContactService.Instance.searchUsers(keyword, page, size, scope)
                .subscribe(new Observer<DataResult<List<DUserModel>> >() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<List<DUserModel>> listDataResult) {
                        if(listDataResult == null) {
                            if(failCallback != null){
                                failCallback.invoke("onError");
                            }
                            return;
                        }
                        // A result that fails isS() passes getM() to failCallback when that text
                        // is not empty, and otherwise passes the literal "onError".
                        if(!listDataResult.isS()){
                            if(failCallback != null){
                                failCallback.invoke(!TextUtils.isEmpty(listDataResult.getM()) ? listDataResult.getM() : "onError");
                            }
                            return;
                        }
                        if(succeeCallback != null){
                            succeeCallback.invoke(listDataResult.getR());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parse errors get the literal "onError" rather than
                        // localized text, and no toast is shown.
                        if(failCallback != null){
                            failCallback.invoke("onError");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
