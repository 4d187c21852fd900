/*
 * Shows a swipe-to-refresh list of to-read items, loading them page by page from UnityTodoService
 * with a cursor and keeping a LoaderView as the last row while more pages may follow. dataList
 * holds both models and the loader. Binding the loader row calls loadMore, so scrolling to the end
 * fetches the next page. Ids of clicked items collect in checkStatusDataList. onResume re-queries
 * their status, and for status 1 or 4 it lowers total, reports the count, notifies the service and
 * slides the row out. reloadData resets the cursor and list so loading restarts from the first
 * page.
 */
package com.quaviro.sled.unitytodo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.UnityTodoService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.UnityTodoModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import rx.extension.RxHelper;

public class UnityToReadListView extends BaseUnityListView {
    /**
     * Page size sent to the service; a page with fewer items than this is treated as the last one.
     */
    protected static final int pageSize = 10;
    protected RecyclerView recyclerView;
    /**
     * Holds UnityTodoModel rows and the loaderView, which when present is always the last entry.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected RecyclerView.Adapter adapter;
    protected LinearLayoutManager layoutManager;
    protected UnityWrapListView unityWrapListView;
    protected LoaderView loaderView;
    /**
     * Pending page request; loadMore disposes it before starting another so only the newest
     * request delivers results.
     */
    protected Disposable subscription;
    /**
     * Count reported with the first page, lowered in onResume as items are found done.
     */
    protected int total = 0;
    /**
     * Ids whose status is re-checked on the next onResume; an id leaves the list only after its
     * status arrives.
     */
    protected List<String> checkStatusDataList = new ArrayList<>();
    public UnityToReadListView(Context context) {
        super(context);
        initialize();
    }

    public UnityToReadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Called from both constructors; the loader is put into dataList before the adapter is set, so
     * the first bind hits the loader row and starts loading when its status is NORMAL.
     */
    protected void initialize() {
        ViewUtil.initSwipeRefreshLayoutStyle(this);

        loaderView = new LoaderView(getContext());
        loaderView.reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying after a failed page reuses the same cursor, since onError does not
                // change it.
                loadMore();
            }
        });
        recyclerView = new RecyclerView(getContext());
        unityWrapListView = new UnityWrapListView(getContext(), recyclerView);
        unityWrapListView.setTag(UnityWrapListView.class.toString());
        addView(unityWrapListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dataList.add(loaderView);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
                RecyclerView.ViewHolder viewHolder = null;
                if (type == 0) {
                    viewHolder = new RecyclerView.ViewHolder(loaderView) {
                    };
                } else if (type == 1) {
                    UnityTodoViewHolder _viewHolder = new UnityTodoViewHolder(getContext());
                    _viewHolder.setListener(new BaseUnityTodoViewHolder.TodoViewHolderListener() {
                        @Override
                        public void onClick(final UnityTodoModel model) throws Throwable {
                            // Every clicked id is queued for a status check, whether or not the
                            // quick-deal call below is made.
                            checkStatusDataList.add(model.getId());
                            // Only quick-deal items with status 2 get this request; its result is
                            // ignored, and the row changes later through the onResume status
                            // check.
                            if(model.isQuickDeal() && model.getStatus() == 2) {
                                UnityTodoService.quickDeal(model.getId())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<DataResult2>(){
                                            @Override
                                            public void onSubscribe(Disposable disposable) {}

                                            @Override
                                            public void onNext(DataResult2 data) {

                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }
                        }
                    });
                    viewHolder = _viewHolder;
                }
                viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
                // A payload marks the row for a slide-out removal
                if(payloads != null && !payloads.isEmpty()) {
                    // The model is captured now, because after the 100 ms delay the position may
                    // point at another entry.
                    final UnityTodoModel removeObj = (UnityTodoModel) dataList.get(position);
                    BaseApplication.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the slide animation the captured object, not the index, is
                            // removed, the whole list is refreshed and the listener is told.
                            ViewUtil.deleteRow(holder.itemView, new Method.Action() {
                                @Override
                                public void invoke() {
                                    dataList.remove(removeObj);
                                    adapter.notifyDataSetChanged();
                                    if(listener != null) {
                                        listener.onItemRemoved(removeObj);
                                    }
                                }
                            });

                        }
                    }, 100);

                } else {
                    // Without a payload, the default bind runs, which calls the two-argument
                    // onBindViewHolder.
                    super.onBindViewHolder(holder, position, payloads);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {

                // Binding the loader row is the paging trigger; it loads only while the status is
                // NORMAL, so LOADING, COMPLETE or RELOAD never start a second request.
                if (holder.getItemViewType() == 0) {
                    if (loaderView.getStatus() == LoaderView.Status.NORMAL) {
                        loadMore();
                    }
                } else if (holder.getItemViewType() == 1) {
                    UnityTodoModel model = (UnityTodoModel) dataList.get(index);
                    UnityTodoViewHolder _holder = (UnityTodoViewHolder) holder;
                    _holder.setModel(model);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            public int getItemViewType(int position) {
                Object itemData = dataList.get(position);
                // Matched by equals against the one loader object; every other entry is treated as
                // a model.
                if (loaderView.equals(itemData)) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(recyclerView.getAdapter(), 13));
        // This view is its own refresh listener, so a pull goes through onRefresh to reloadData.
        setOnRefreshListener(this);
    }

    @Override
    public void reloadData() {
        // A null cursor makes the next request fetch the first page and lets total be reported
        // again.
        cursor = null;
        loaderView.setStatus(LoaderView.Status.NORMAL);
        dataList.clear();
        dataList.add(loaderView);
        loaderView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // loadMore is called here only when the recycler is hidden; otherwise the refresh rebinds
        // the NORMAL loader row, and that bind starts the load.
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            loadMore();
        }
    }

    protected void loadMore() {
        // LOADING stops onBindViewHolder from starting another request while this one runs.
        loaderView.setStatus(LoaderView.Status.LOADING);
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // Filter values are read from mUnityFilterModel on each call, so a filter change applies
        // from the next reloadData.
        UnityTodoService.getReadsList(cursor, pageSize, mUnityFilterModel.getStartTimeParam(), mUnityFilterModel.getEndTimeParam(), mUnityFilterModel.getKeyword(), mUnityFilterModel.getSourceSystemCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2<List<UnityTodoModel>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(DataResult2<List<UnityTodoModel>> data) {
                        List<UnityTodoModel> datas = data.getData();
                        // Total is taken only from a successful first page, when the cursor is
                        // still empty.
                        if(data.isSuccess() && TextUtils.isEmpty(cursor) && listener != null) {
                            total = data.getTotal();
                            listener.onCountLoaded(data.getTotal());
                        }
                        if(datas == null)
                            datas = new ArrayList<>();

                        // An empty first page shows the no-content message; any other page shows
                        // the list.
                        if(datas.isEmpty() && TextUtils.isEmpty(cursor)) {
                            showErrorView(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.no_related_content));
                        } else {
                            showContentView();
                        }

                        // The next cursor is the server's cursor when given, else the last item's
                        // createdTime in millis, e.g. an item created at 1000 ms gives "1000"; if
                        // both are empty the cursor stays as it was.
                        if (TextUtils.isEmpty(data.getCursor())) {
                            if(!datas.isEmpty())
                                cursor = String.valueOf(datas.get(datas.size() - 1).getCreatedTime().getTime());
                        } else {
                            cursor = data.getCursor();
                        }


                        // The loader is removed before appending so it ends up last again; with
                        // pageSize 10, a page of 10 re-adds it as NORMAL, while a page of 7 marks
                        // it COMPLETE and leaves it out, which ends paging.
                        dataList.remove(loaderView);
                        dataList.addAll(datas);
                        if (datas.size() < pageSize) {
                            loaderView.setStatus(LoaderView.Status.COMPLETE);
                        } else {
                            loaderView.setStatus(LoaderView.Status.NORMAL);
                            dataList.add(loaderView);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // RELOAD keeps the loader row from loading on bind; only the reload button
                        // calls loadMore again.
                        loaderView.setStatus(LoaderView.Status.RELOAD);
                        showErrorView();
                        setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        // Stops the refresh spinner once the page stream completes.
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    public void addCheckStatusData(String id) {
        checkStatusDataList.add(id);
    }

    @Override
    public void onResume() {
        if(checkStatusDataList.isEmpty()) {
            return ;
        }

        // A copy is iterated so onNext can remove ids from checkStatusDataList while the stream
        // runs.
        Observable.fromIterable(new ArrayList<>(checkStatusDataList))
                .map(new Function<String, Object[]>() {
                    @Override
                    public Object[] apply(String o) throws Exception {
                        // Each status is fetched synchronously on the io thread; a failure is
                        // rethrown unchecked, which ends the stream in an onError that does
                        // nothing and leaves the unprocessed ids queued.
                        try {
                            Observable<Integer> observable = UnityTodoService.getStatus(o);
                            Integer status = RxHelper.getNextFirstResult(observable);
                            return new Object[]{o, status};
                        } catch (Throwable throwable) {
                            throw new RuntimeException(throwable);
                        }
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object[]>(){
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object[] data) {
                        String id = (String) data[0];
                        Integer status = (Integer) data[1];
                        // The id leaves the queue once any status arrives, so other statuses are
                        // not checked again unless the id is queued anew.
                        checkStatusDataList.remove(id);
                        // Status 1 or 4 lowers the count by one, e.g. total 5 becomes 4 and 4 is
                        // reported; a negative result is stored but not reported.
                        if(status == 1 || status == 4) {
                            int t = total - 1;
                            total = t;
                            if(listener != null && t >= 0) {
                                listener.onCountLoaded(t);
                            }
                            // The service is notified first, then the row is animated out.
                            doneTodoNotify(id);
                            removeItem(id);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public int getTotal() {
        return total;
    }

    /**
     * Runs on the io thread with no result or error handling.
     */
    protected void doneTodoNotify(String todoTaskId) {
        UnityTodoService.doneTodoNotify(todoTaskId)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * The payload sends the row through the payload branch of onBindViewHolder, which animates and
     * then removes it; returns the position, or -1 when the id is not listed.
     */
    protected int removeItem(String id) {
        int pos = findPosition(id);
        if(pos != -1) {
            adapter.notifyItemChanged(pos, "slideRight");
        }
        return  pos;
    }

    /**
     * Scans in order and returns the index of the first model whose id equals the given id,
     * skipping the loader, or -1 when none matches.
     */
    protected int findPosition(String id) {
        int result = -1;
        int len = dataList.size();
        for (int i = 0; i < len; i++) {
            Object o = dataList.get(i);
            if (o instanceof UnityTodoModel) {
                UnityTodoModel model = (UnityTodoModel) o;
                if (model.getId().equals(id)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
}
