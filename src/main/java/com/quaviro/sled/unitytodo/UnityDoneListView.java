package com.quaviro.sled.unitytodo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.http.UnityTodoService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.UnityTodoModel;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UnityDoneListView extends BaseUnityListView {
    /**
     * Number of items requested per page; a reply with fewer items is treated as the last page.
     */
    protected static final int pageSize = 10;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView recyclerView;
    protected List<Object> dataList = new ArrayList<Object>();
    protected LoaderView loaderView;
    protected UnityWrapListView unityWrapListView;
    /**
     * The request in flight. loadMore disposes it before starting another so that a stale reply is
     * never appended.
     */
    protected Disposable subscription;

    public UnityDoneListView(Context context) {
        super(context);
        initialize();
    }

    public UnityDoneListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        ViewUtil.initSwipeRefreshLayoutStyle(this);
        loaderView = new LoaderView(getContext());
        // After a later page fails, tapping the footer's reload view retries that page with the
        // unchanged cursor.
        loaderView.reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        recyclerView = new RecyclerView(getContext());
        unityWrapListView = new UnityWrapListView(getContext(), recyclerView);
        // BaseUnityListView finds the wrapper by this tag in its error and content helpers.
        unityWrapListView.setTag(UnityWrapListView.class.toString());
        this.addView(unityWrapListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dataList.add(loaderView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public int getItemViewType(int position) {
                Object model = dataList.get(position);
                // View type 0 is the loader footer; type 1 covers every other entry, which binding
                // treats as a UnityTodoModel.
                if (loaderView.equals(model))
                    return 0;
                return 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder = null;

                if (viewType == 0) {
                    holder = new RecyclerView.ViewHolder(loaderView) {
                    };
                } else if (viewType == 1) {
                    holder = new UnityDoneViewHolder(getContext());
                }
                holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder.getItemViewType() == 0) {
                    // Only a NORMAL footer starts a request, so a footer that is LOADING, COMPLETE
                    // or RELOAD does not fire again when rebound.
                    if (loaderView.getStatus() == LoaderView.Status.NORMAL)
                        loadMore();
                } else if (holder.getItemViewType() == 1) {
                    UnityTodoModel model = (UnityTodoModel) dataList.get(position);
                    UnityDoneViewHolder myHolder = (UnityDoneViewHolder) holder;
                    myHolder.setModel(model);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });

        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(
                recyclerView.getAdapter(), 13));

        setOnRefreshListener(this);
    }

    @Override
    public void reloadData() {
        // Clearing cursor makes the next request ask for the first page and lets showErrorView
        // replace the list again.
        cursor = null;
        loaderView.setStatus(LoaderView.Status.NORMAL);
        dataList.clear();
        dataList.add(loaderView);
        loaderView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();

        // 仅此情况下才在这里加载更多，因为会调用 onBindViewHolder(loadMore)，所以一个地方加载即可
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE)
            loadMore();
    }

    protected void loadMore() {
        loaderView.setStatus(LoaderView.Status.LOADING);

        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();

        OObject<Void> objObject = new OObject<>();
        UnityTodoService.getDoneList(cursor, pageSize, mUnityFilterModel.getStartTimeParam(), mUnityFilterModel.getEndTimeParam(), mUnityFilterModel.getKeyword(), mUnityFilterModel.getSourceSystemCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2<List<UnityTodoModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onComplete() {
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // The footer stays in dataList in RELOAD state. showErrorView replaces the
                        // list only when no page has loaded yet; otherwise the footer's reload
                        // view retries the page.
                        loaderView.setStatus(LoaderView.Status.RELOAD);
                        showErrorView();
                    }

                    @Override
                    public void onNext(DataResult2<List<UnityTodoModel>> dataResult) {
                        List<UnityTodoModel> list = dataResult.getData();

                        // When the reply carries no cursor, the next one comes from the last
                        // item's end time in milliseconds: a last item ending at 5000 ms gives the
                        // cursor "5000". An empty page with no server cursor leaves cursor
                        // unchanged.
                        if (TextUtils.isEmpty(dataResult.getCursor())) {
                            if (list != null && !list.isEmpty())
                                cursor = String.valueOf(list.get(list.size() - 1).getEndTime().getTime());
                        } else
                            cursor = dataResult.getCursor();

                        if (list == null)
                            list = new ArrayList<>();

                        // This runs after cursor is updated, so the empty-state message appears
                        // only when the first page is empty and no cursor came back. An empty
                        // later page adds nothing and only stops the spinner.
                        if (list.isEmpty()) {
                            showErrorView(UITools.getLocaleTextResource(R.string.no_related_content));
                        } else {
                            showContentView();
                        }
                        // The footer is removed and re-added after the new rows so it always stays
                        // last. With pageSize 10, a page of 7 marks it COMPLETE and leaves it out.
                        // A page of 10 keeps it NORMAL, and binding it loads the next page.
                        dataList.remove(loaderView);
                        dataList.addAll(list);
                        if (list.size() < pageSize) {
                            loaderView.setStatus(LoaderView.Status.COMPLETE);
                        } else {
                            loaderView.setStatus(LoaderView.Status.NORMAL);
                            dataList.add(loaderView);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onRefresh() {
        reloadData();
    }
}
