/*
 * Calls CommonService and UdsModulesService endpoints and delivers or stores their results. The
 * two user lookups run the request on the IO scheduler and pass the unwrapped payload or the error
 * to optional callbacks on the Android main thread. The sync methods take the first result
 * directly on the calling thread. They then replace the stored interaction nodes or UDS modules
 * inside one ActiveAndroid transaction, so clearing and refilling either both take effect or both
 * roll back. Errors in the sync methods are printed and swallowed, so callers get no sign of
 * failure. asyncUdsModules runs syncUdsModules on an IO thread and ignores every outcome.
 */
package com.quaviro.sled.http;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DInteractionNodeModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.UdsModule;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.ServerConfigManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import rx.extension.RxHelper;

public class CommonServiceApi {

    /**
     * Either callback may be null and is then skipped. The success callback receives whatever
     * getR() holds, which may be null.
     */
    public static void getUserById(String userId, final Method.Action1<DUserModel> onSuccessCallback, final Method.Action1<Throwable> onErrorCallback) {
        CommonService.Instance.getUserById(userId)
                .subscribeOn(Schedulers.io())
                //回调主线程
                .observeOn(AndroidSchedulers.mainThread())
                //添加订阅者
                .subscribe(new Observer<DataResult<DUserModel>>() {
                               // The Disposable is not kept, so nothing here can cancel the
                               // request once it is started.
                               @Override
                               public void onSubscribe(Disposable d) {
                               }
                               @Override
                               public void onNext(DataResult<DUserModel> dUserModelDataResult) {
                                   DUserModel userModel = dUserModelDataResult.getR();
                                   if(onSuccessCallback != null) {
                                       onSuccessCallback.invoke(userModel);
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   LogPrint.debug("onError", "e:" + e);
                                   if(onErrorCallback != null)
                                     onErrorCallback.invoke(e);
                               }
                               @Override
                               public void onComplete() {
                                   // Completion only logs; callers learn of success only through
                                   // onNext.
                                   LogPrint.debug("", "");
                               }
                           }
                );
    }

    /**
     * Unlike getUserById, the error callback comes before the success callback. page and pageSize
     * are passed through unchanged as query parameters.
     */
    public static void getUserByOrgId(String orgId,final int page,int pageSize, final Method.Action1<Throwable> onErrorCallback,final Method.Action1<List<DUserModel>> onSuccessCallback) {
        CommonService.Instance.getUsersByOrgId(orgId,page,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<List<DUserModel>>>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(DataResult<List<DUserModel>> listDataResult) {
                                   List<DUserModel> userModels = listDataResult.getR();
                                   if(onSuccessCallback != null)
                                       onSuccessCallback.invoke(userModels);
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // The error is logged before the optional callback, so it is
                                   // still recorded when no callback is given.
                                   LogPrint.debug("onError", "e:" + e);
                                   if(onErrorCallback != null)
                                       onErrorCallback.invoke(e);
                               }

                               @Override
                               public void onComplete() {
                                   LogPrint.debug("", "");
                               }
                           }
                );
    }

    /**
     * 同步获取常用功能
     */
    public static void syncInteractionNodes() throws Throwable {
        // Although the method declares Throwable, this catch takes every failure, including a
        // failed request, and nothing reaches the caller.
        try {
            Observable<DataResult<List<DInteractionNodeModel>>> observable = CommonService.Instance.getInteractionNodes();
            // The first emitted value is returned directly, so the calling thread waits for the
            // network round trip.
            DataResult<List<DInteractionNodeModel>> dataResult = RxHelper.getNextFirstResult(observable);
            List<DInteractionNodeModel> nodes = dataResult.getR();
            // The transaction starts only after the download succeeds, so a failed request leaves
            // the stored nodes as they were.
            ActiveAndroid.beginTransaction();
            try {
                // Clearing and saving share one transaction; if a save throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back, which
                // restores the old rows.
                DInteractionNodeModel.clear();
                for (DInteractionNodeModel node : nodes) {
                    node.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Throwable e1) {
                e1.printStackTrace();
            } finally {
                // The finally block ends the transaction on both the success and the failure path.
                ActiveAndroid.endTransaction();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步同步应用UDS模块
     */
    public static void asyncUdsModules() {
        // The emitter never calls onNext or onComplete, and syncUdsModules catches its own errors,
        // so no observer method below ever receives anything.
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                syncUdsModules();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 同步获取UDS DI App模块
     */
    public static void syncUdsModules() {
        try {
            // While INDEX_URI is still null, the remote server configuration is loaded before the
            // modules are requested.
            if(ATCompileUtil.INDEX_URI == null){
                ServerConfigManager.loadRemote();
            }
            Observable<DataResult2<List<UdsModule>>> observable = UdsModulesService.Instance.getModules();
            DataResult2<List<UdsModule>> dataResult = RxHelper.getNextFirstResult(observable);
            // DataResult2 carries its payload in getData(), unlike the getR() used with
            // DataResult.
            List<UdsModule> nodes = dataResult.getData();
            ActiveAndroid.beginTransaction();
            try {
                // The module rows are replaced the same way as the interaction nodes, within one
                // transaction that rolls back if any save fails.
                UdsModule.clear();
                for (UdsModule node : nodes) {
                    node.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Throwable e1) {
                e1.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
