/*
 * Searches users, optionally within one organisation node, in pages of PAGE_SIZE through
 * ContactService, and collects them for a ContactUserSearchView. initSearch must be called first:
 * it cancels the pending request, stores the keyword and resets the page to 1 and the list to
 * empty. Each loadData then fetches the next page on an io thread, appends it on the main thread
 * and advances the page. When a nodeId is given, the constructor looks up the node model once, and
 * the search hint then names that node.
 */
package com.quaviro.contact.presenter;

import android.text.TextUtils;

import com.quaviro.contact.search.ContactUserSearchView;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.DInteractionNodeModel;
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

/**
 * 组织结构内联系人搜索
 */
public class ContactUserSearchPresenterDefault extends MvpBasePresenter<ContactUserSearchView> implements ContactUserSearchPresenter {
    protected static final int PAGE_SIZE = 10;

    protected String keyword;
    protected int page;
    protected List<DUserModel> data;
    /**
     * May be empty; it is passed to the server as given, while nodeModel then stays null.
     */
    protected String nodeId;
    protected DInteractionNodeModel nodeModel;
    protected Disposable subscription;

    public ContactUserSearchPresenterDefault(String nodeId){
        this.nodeId = nodeId;
        if(!TextUtils.isEmpty(nodeId)){
            // Looked up once at construction; a null result leaves the hint on the generic text.
            nodeModel = DInteractionNodeModel.getById(nodeId);
        }
        data = new ArrayList<>();
    }

    @Override
    public void initSearch(String keyword) {
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        this.keyword = keyword;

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
        // The preceding dispose means only the latest request can append to data; here page and
        // PAGE_SIZE follow the keyword in the argument order.
        ContactService.Instance.searchUsersWithNodeId(nodeId, keyword, page, PAGE_SIZE, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new DataResultFlatMapJust<List<DUserModel>>())
                .subscribe(new Observer<List<DUserModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(List<DUserModel> listDataResult) {
                        data.addAll(listDataResult);
                        page++;
                        // Fewer than PAGE_SIZE results, e.g. 4 of 10, marks the last page; a full
                        // page of 10 keeps further loading possible.
                        if(getView() != null)
                            getView().onDataLoaded(listDataResult.size() >= PAGE_SIZE ? false : true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The page counter is left unchanged on error, so the next loadData
                        // retries the same page.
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

    protected boolean validParams(){
        // A null or empty keyword stops the load and prompts the view for input instead.
        if(TextUtils.isEmpty(keyword)){
            getView().pleaseInputSearchKey();
            return false;
        }

        return true;
    }

    @Override
    public String getSearchHintText() {
        // Without a node model the generic prompt is used; otherwise the node name is formatted
        // into the node-specific prompt.
        if(nodeModel == null)
            return UITools.getLocaleTextResource(R.string.input_search_keyword_please);
        return UITools.getLocaleTextResource(R.string.input_search_keyword_on_please, nodeModel.getNodeName());
    }

}
