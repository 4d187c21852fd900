/*
 * Fetches one organization's users page by page from ContactService and hands each page back as
 * the return value of loadData. loadData subscribes to the request and reads the AtomicReferences
 * as soon as subscribe returns. If the observer got no callback by then, it returns null. onNext
 * advances mPage and marks the end when a page is shorter than mPageSize; onRefresh resets both.
 * isManage picks the management endpoint, and scope goes only to the regular one.
 */
package com.quaviro.sled.business;

import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 分页Load
 */
public class LoadRemoteUserByOrgIdProvider implements BaseSearchProvider<DUserModel> {
    private static final String TAG = "LoadRemoteUserByOrgIdProvider";
    protected String mOrgId;
    /**
     * One-based page sent with the next request; each page received adds one.
     */
    protected int mPage = 1;
    protected int mPageSize = 10;
    protected String mKeyWork;
    protected boolean isManage = false;
    /**
     * Passed only to getUsersByOrgId; the management endpoint does not receive it.
     */
    protected int scope = 1;

    /**
     * Set after a short or empty page; loadData then returns null without making a request.
     */
    protected boolean mIsCompletedLoadUser;
    protected Disposable mSubscriptionSearchUser;

    public LoadRemoteUserByOrgIdProvider(String orgId, String keyWork) {
        this.mOrgId = orgId;
        this.mKeyWork = keyWork;
    }

    @Override
    public List<DUserModel> loadData() {
        // Disposes the previous subscription if it is still active before a new request.
        if (mSubscriptionSearchUser != null && !mSubscriptionSearchUser.isDisposed()) {
            mSubscriptionSearchUser.dispose();
        }
        if (mIsCompletedLoadUser) {
            return null;
        }
        // The anonymous observer writes into these holders, and the method reads them after
        // subscribe returns.
        AtomicReference<List<DUserModel>> userModels = new AtomicReference<>();
        AtomicReference<Throwable> throwable = new AtomicReference<>();
        Observer<DataResult<List<DUserModel>>> subscriber = new Observer<DataResult<List<DUserModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mSubscriptionSearchUser = d;
            }
            @Override
            public void onError(Throwable e) {
                LogPrint.debug(TAG, "onError:" + e);
                throwable.set(e);
            }
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(DataResult<List<DUserModel>> listDataResult) {
                mPage += 1;
                List<DUserModel> userModelList = listDataResult.getR();
                if (userModelList != null && userModelList.size() > 0) {
                    // Example with mPageSize 10: a page of 10 keeps paging open and a page of 7
                    // ends it; if the last page is exactly full, the next request returns empty
                    // and ends it.
                    mIsCompletedLoadUser = userModelList.size() >= mPageSize ? false : true;
                    userModels.set(userModelList);
                } else {
                    mIsCompletedLoadUser = true;
                    // An empty list instead of null marks a finished empty page, so callers can
                    // tell it apart from a request that emitted nothing.
                    userModels.set(new ArrayList<>());
                }
            }
        };
        Observable<DataResult<List<DUserModel>>> search = null;
        if (isManage) {
            search = ContactService.InstanceLongTerm.
                    getUsersByOrgIdForManage(mKeyWork, mOrgId, mPage, mPageSize, true, true);
        } else {
            search = ContactService.InstanceLongTerm.
                    getUsersByOrgId(mKeyWork, mOrgId, mPage, mPageSize, scope);
        }
        search.subscribe(subscriber);
        // The error is rethrown unchecked; MultiSearchProvider catches it and forwards it to its
        // emitter's onError.
        if (throwable.get() != null) {
            throw new RuntimeException(throwable.get());
        } else {
            return userModels.get();
        }
    }

    @Override
    public List<DUserModel> onRefresh() {
        // Both resets are needed, or loadData would return null at once or ask for a later page.
        mPage = 1;
        mIsCompletedLoadUser = false;
        return loadData();
    }

    @Override
    public void onLastPageLoaded(Method.Action1<List<DUserModel>> callback) {

    }

    @Override
    public boolean isComplete() {
        return mIsCompletedLoadUser;
    }


    public int getPage() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public String getKeyWork() {
        return mKeyWork;
    }

    public void setKeyWork(String mKeyWork) {
        this.mKeyWork = mKeyWork;
    }

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }
}
