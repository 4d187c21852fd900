/*
 * Adds or removes a user on the server blacklist, mirrors the change into the local
 * DUsersBlackListModel table, then refreshes that table from the server. setBlacklistAndSyncData
 * shows a non-cancelable progress dialog and runs the add or remove request on the io scheduler.
 * On the main thread it applies the local insert or delete, broadcasts ACTION_CONTACT_DATA_CHANGED
 * and calls syncData, which replaces the local table with the server list. Success and failure are
 * reported both through the optional callback and through the dialog's success or error state.
 */
package com.quaviro.sled.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.DUsersBlackListModel_Table;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.raizlabs.android.dbflow.sql.language.Delete;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class UsersBlacklistHelper {

    /**
     * A null user counts as success with no message: nothing is sent and no dialog is shown. The
     * remove call is the default and is swapped for the add call when isAdd is set. Both
     * Observables are only built here, and nothing is sent until the subscribe below.
     */
    public static void setBlacklistAndSyncData(Context context, DUserModel userModel, boolean isAdd, Method.Action2<Boolean, String> resultCallback) {
        if(userModel == null){
            if(resultCallback != null)
                resultCallback.invoke(true, null);
            return;
        }

        Observable<DataResult2> observable = UamApiService.Instance.removeUsersBlacklist(userModel.getUserId());
        if(isAdd){
            observable = UamApiService.Instance.addUsersBlacklist(userModel.getUserId());
        }

        // The observer reads the dialog through this reference, which is set right after show and
        // before the request is subscribed.
        AtomicReference<ProgressDialog> progressDialogAtomic = new AtomicReference<>();
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
        progressDialog.show();
        progressDialogAtomic.set(progressDialog);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult2 dataResult2) {
                        // The local change runs whatever the server's success flag is, because
                        // onNext only means a response arrived. Adding saves a new row built from
                        // the user, and removing deletes every row with that userId.
                        if(isAdd) {
                            DUsersBlackListModel usersBlackListModel = new DUsersBlackListModel();
                            usersBlackListModel.setOrgId(userModel.getOrgId());
                            usersBlackListModel.setName(userModel.getName());
                            usersBlackListModel.setUserId(userModel.getUserId());
                            // Users from the same company keep their organization name; for
                            // others, the row stores the user's EFullName in the orgName column.
                            if (LoginInfo.isSameCompany(userModel.getECode())) {
                                usersBlackListModel.setOrgName(userModel.getOrgName());
                            } else {
                                usersBlackListModel.setOrgName(userModel.getEFullName());
                            }
                            usersBlackListModel.save();
                        }else{
                            new Delete().from(DUsersBlackListModel.class).where(DUsersBlackListModel_Table.userId.eq(userModel.getUserId())).execute();
                        }
                        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_CONTACT_DATA_CHANGED));
                        // Re-reads the whole blacklist from the server afterward, so the local
                        // table converges on the server's list.
                        syncData(true);

                        // The callback gets the server's own success flag and message, and it is
                        // skipped when the response is null.
                        if(dataResult2!=null && resultCallback != null)
                            resultCallback.invoke(dataResult2.isSuccess(), dataResult2.getMessage());

                        // A non-empty server message wins; otherwise the add or remove default
                        // text is used. For example, an add with an empty message shows the
                        // added-to-blacklist text.
                        String msg = UITools.getLocaleTextResource(R.string.added_to_the_blacklist_you_will_no_longer_receive_messages);
                        if(!isAdd){
                            msg = UITools.getLocaleTextResource(R.string.setup_success);
                        }
                        if(!TextUtils.isEmpty(dataResult2.getMessage())){
                            msg = dataResult2.getMessage();
                        }
                        if(progressDialogAtomic.get() != null) {
                            progressDialogAtomic.get().success(msg, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request still triggers a full resync. The callback and the
                        // dialog both get the error formatted by CustomException, with
                        // setup_failed as the fallback text.
                        syncData(true);
                        if(resultCallback != null)
                            resultCallback.invoke(false, CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.setup_failed)));
                        if(progressDialogAtomic.get() != null) {
                            progressDialogAtomic.get().error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.setup_failed)), null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Fetches the blacklist with a null limit, which Retrofit leaves out of the URL, and offset 0.
     * With isAsync, the request runs on io and the result is handled on the main thread. Without
     * it, no scheduler is applied, so handling happens on whatever thread the Observable emits on.
     */
    public static void syncData(boolean isAsync) {
        Observable<DataResult2<List<DUsersBlackListModel>>> observable = UamApiService.Instance.getUsersBlacklist(null, 0);
        if(isAsync)
            observable = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new Observer<DataResult2<List<DUsersBlackListModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DataResult2<List<DUsersBlackListModel>> dataResult2) {
                try {
                    ActiveAndroid.beginTransaction();
                    // Only a successful response with a list replaces the table; an unsuccessful
                    // one, or one without data, leaves the local blacklist as it was.
                    if (dataResult2.isSuccess() && dataResult2.getData() != null) {
                        // Clearing and re-saving happen inside the ActiveAndroid transaction begun
                        // above, which the finally block ends even when a save throws.
                        DUsersBlackListModel.clearData();
                        List<DUsersBlackListModel> userModels = dataResult2.getData();
                        for (int i = 0; i < userModels.size(); i++) {
                            DUsersBlackListModel tmp = userModels.get(i);
                            tmp.save();
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                    // Reached only if nothing above threw; an exception is printed and skips the
                    // broadcast.
                    BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_CONTACT_DATA_CHANGED));
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }

            // Request failures are dropped: the local table stays as it was, and no callback or
            // broadcast reports them.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

}
