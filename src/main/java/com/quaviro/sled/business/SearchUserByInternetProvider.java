/*
 * Loads one page of user search results per call of loadData and keeps the paging state between
 * calls. The isManage flag chooses between the management search and the scoped search. Keyword,
 * scope, page size and ignore list are set through the setters before loading. Each emission
 * advances mPage and decides whether more pages remain. Results drop users on the ignore list and
 * pass through UserSearchMatchControlUtil's exactMatchObj with the keyword before being returned,
 * and once the last page is seen further loads return null.
 */
package com.quaviro.sled.business;

import android.util.Log;

import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.utils.UserSearchMatchControlUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SearchUserByInternetProvider implements BaseSearchProvider<DUserModel>{
    private  static final String TAG = "SearchUserControl";

    private int mPage = 1;
    private int mPageSize = 10;
    private boolean mIsCompletedLoadUser;
    private Disposable mSubscriptionSearchUser;
    private String mKeyword;
    private List<DUserModel> mUserIgnoreList;
    private int mScope;

    protected boolean isManage = false;

    public SearchUserByInternetProvider() {
    }

    @Override
    public List<DUserModel> loadData() {

        // Dispose any earlier subscription so its callbacks stop writing the paging state shared
        // with this call.
        if(mSubscriptionSearchUser != null && !mSubscriptionSearchUser.isDisposed())
            mSubscriptionSearchUser.dispose();

        // Returns null, not an empty list, once loading is complete.
        if(mIsCompletedLoadUser)
            return null;

        // The callbacks store their outcome here, and the method reads it as soon as subscribe
        // returns, so only events delivered before then reach the caller; if none were, null is
        // returned.
        final AtomicReference<List<DUserModel>> userModels = new AtomicReference<>();
        final AtomicReference<Throwable> throwable = new AtomicReference<>();

        Observable<DataResult<List<DUserModel>>> observable = null;
        if(isManage){
            observable = ContactService.Instance.searchUsersForManage(mKeyword, mPage, mPageSize, true, true);
        }else{
            observable = ContactService.Instance.searchUsers(mKeyword, mPage, mPageSize, mScope);
        }

        observable.subscribe(new Observer<DataResult<List<DUserModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mSubscriptionSearchUser = d;
            }

            @Override
            public void onNext(DataResult<List<DUserModel>> listDataResult) {
                // The page advances on every emission, including an empty one.
                mPage++;
                final List<DUserModel> userModelList = listDataResult.getR();
                if (userModelList != null && userModelList.size() > 0) {
                    // A full page means more may follow: with mPageSize 10, a page of 10 results
                    // keeps loading open while 7 results mark it complete. The check uses the
                    // server's count before ignored users are removed.
                    mIsCompletedLoadUser = !(userModelList.size() >= mPageSize);
                    if (mUserIgnoreList != null && mUserIgnoreList.size() > 0)
                        userModelList.removeAll(mUserIgnoreList);

                    UserSearchMatchControlUtil<DUserModel> mUserControl = new UserSearchMatchControlUtil<>();
                    userModels.set(mUserControl.exactMatchObj(userModelList, mKeyword));
                } else {
                    mIsCompletedLoadUser = true;
                    userModels.set(new ArrayList<DUserModel>());
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "onError:" + e);

                throwable.set(e);
            }

            @Override
            public void onComplete() {

            }
        });


        if(throwable.get() != null){
            // An error takes priority over any results and is rethrown wrapped, so callers must be
            // ready for a RuntimeException.
            throw  new RuntimeException(throwable.get());
        }
        else{
            return userModels.get();
        }
    }

    @Override
    public List<DUserModel> onRefresh() {
        return null;
    }

    @Override
    public void onLastPageLoaded(Method.Action1<List<DUserModel>> loaded) {

    }

    public Disposable getSubscriptionSearchUser() {
        return mSubscriptionSearchUser;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    /**
     * @return the page number that the next load will request
     */
    public int getPage() {
        return mPage;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getScope() {
        return mScope;
    }

    public void setScope(int mScope) {
        this.mScope = mScope;
    }

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    @Override
    public boolean isComplete() {
        return mIsCompletedLoadUser;
    }

    public List<DUserModel> getUserIgnoreList() {
        return mUserIgnoreList;
    }

    public void setUserIgnoreList(List<DUserModel> mUserIgnoreList) {
        this.mUserIgnoreList = mUserIgnoreList;
    }
}
