/*
 * Runs a paged keyword search for groups through ContactService and accumulates the results for a
 * ContactUserSearchView. initSearch must come first: it cancels any request in flight, stores the
 * keyword, resets to page 1 and empties the list. Each loadData then fetches the next page on an
 * io thread, appends it on the main thread and advances the page. The view is told whether the
 * last page was reached, and an empty keyword makes the view ask for input instead of querying.
 */
package com.quaviro.contact.presenter;

import android.text.TextUtils;

import com.quaviro.contact.search.ContactUserSearchView;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.rx.DataResultFlatMapJust;
import com.quaviro.sled.util.UITools;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupSearchPresenterDefault extends MvpBasePresenter<ContactUserSearchView> implements ContactUserSearchPresenter {
    /**
     * Page size sent to the server, and also the threshold for deciding that more pages may
     * follow.
     */
    protected static final int PAGE_SIZE = 10;

    protected String keyword;
    protected int page;
    protected List<DUserModel> data;
    /**
     * Handle of the current request, kept so that a new search or load can cancel it before a
     * stale page is appended.
     */
    protected Disposable subscription;

    public ContactGroupSearchPresenterDefault(){
        data = new ArrayList<>();
    }

    @Override
    public void initSearch(String keyword) {
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        this.keyword = keyword;

        // Pages are numbered from 1; onNext increments the counter after each successful page.
        page = 1;
        data.clear();
    }

    @Override
    public void loadData() {
        if(!validParams())
            return;
        loadDataCore();
    }

    protected void loadDataCore() {
        //请求服务器查询
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        // The preceding dispose keeps one request open at a time, so a page from an older request
        // is not appended after a newer one starts.
        ContactService.Instance.searchGroups(page, PAGE_SIZE, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // Raw: the groups travel in the presenter's user-typed list; ContactGroupSearchFragment reads them as DGroupModel.
                .flatMap(new DataResultFlatMapJust())
                .subscribe(new Observer<List<DUserModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(List<DUserModel> userModels) {
                        data.addAll(userModels);
                        page++;
                        // A page shorter than PAGE_SIZE marks the end: 10 items passes false (more
                        // may follow), 7 passes true; a final page of exactly 10 needs one more,
                        // empty, request before the end is reported.
                        if(getView() != null)
                            getView().onDataLoaded(userModels.size() >= PAGE_SIZE ? false : true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The page counter is not advanced on error, so the next loadData asks for
                        // the same page again.
                        if(getView() != null)
                            getView().onDataLoadError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public List<DUserModel> getData() {
        return data;
    }

    @Override
    public String getSearchHintText() {
        return UITools.getLocaleTextResource(R.string.input_search_keyword_please);
    }

    protected boolean validParams(){
        // A null or empty keyword stops the load and prompts the view for input.
        if(TextUtils.isEmpty(keyword)){
            getView().pleaseInputSearchKey();
            return false;
        }

        return true;
    }
}
