/*
 * Lists the user's followed disk items in a RecyclerView, loading them ten at a time. loadData
 * fetches a page on the io scheduler and applies it on the main thread, either replacing the list
 * for offset 0 or appending for later offsets. The adapter's list holds the shared search bar view
 * first, then the disk models, then the shared loader view last, and binding that loader row is
 * what requests the next page. The current request is kept in subscription and is disposed before
 * a new load and in onDestroy; a chosen sort order is stored in order and restarts the list from
 * offset 0.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.Disk2SearchBarView;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

public class Disk2MyAttentionFragment extends BaseRefreshFragment {

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager layoutManager;
    protected LoaderView mMoreLoaderView;
    private MyAttentionAdapter mMyAttentionAdapter;
    protected SearchBarView searchBarView;
    /**
     * Read only when a search starts: in SELECT_MULTIPLE mode the search screen is told to use
     * SELECT instead.
     */
    protected Disk2MainFragment.OperateMode operateMode = Disk2MainFragment.OperateMode.NORMAL;
    protected String order;
    /**
     * Holds the request in flight; disposing it drops that request's callbacks so an older page
     * cannot be applied after a newer load started.
     */
    protected Disposable subscription;

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_my_attention_fragment, null);
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh always restarts from the first page.
        loadData(0);
    }

    @Override
    protected void showContentView() {
        super.showContentView();
        LoaderViewSearchBar.setVisibility(View.GONE);
    }

    @Override
    protected void showStatusView(LoaderView.Status status) {
        // The placeholder is shown with a plain status such as LOADING, when the list has no
        // search bar row yet.
        super.showStatusView(status);
        LoaderViewSearchBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showStatusView(LoaderView.Status status, String content) {
        // A status with a message (an empty result or a failure) hides the placeholder.
        super.showStatusView(status, content);
        LoaderViewSearchBar.setVisibility(View.GONE);
    }

    private View LoaderViewSearchBar;

    @Override
    protected void initViews() {
        super.initViews();
        LoaderViewSearchBar = findViewById(R.id.search_bar_loaderview);
        mMyAttentionAdapter = new MyAttentionAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getBaseActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(mMyAttentionAdapter, 53));
        mRecyclerView.setAdapter(mMyAttentionAdapter);

        // Starts in the loading state with the swipe spinner off but swipe enabled, before the
        // first request below.
        showStatusView(LoaderView.Status.LOADING);
        setSwipeRefreshRefreshing(false);
        setSwipeRefreshEnable(true);

        mMoreLoaderView = new LoaderView(getContext());
        // The footer loader starts as COMPLETE; loadData switches it to LOADING and the result
        // sets its final status.
        mMoreLoaderView.setStatus(LoaderView.Status.COMPLETE);

        // One search bar instance is built here and reused as the list's first row by the adapter.
        searchBarView = new Disk2SearchBarView(getActivity()) {
            @Override
            public void onSortClickListener(View view) {
                Disk2FileListFragment.sortList(getContext(), new Method.Action1<String>() {
                    @Override
                    public void invoke(String s) {
                        // A new sort order replaces the list: it reloads from offset 0, scrolls to
                        // the top and shows the refresh indicator.
                        order = s;
                        loadData(0);
                        mRecyclerView.scrollToPosition(0);
                        showRefreshAuto();
                    }
                });
            }

            @Override
            public void onStartSearchListener(Intent intent) {
                if (Disk2MyAttentionFragment.this.operateMode == Disk2MainFragment.OperateMode.SELECT_MULTIPLE) {
                    if (intent != null) {
                        // The search screen receives SELECT in place of SELECT_MULTIPLE; other
                        // modes leave the intent unchanged.
                        intent.putExtra("operateMode", Disk2MainFragment.OperateMode.SELECT);
                    }
                }
            }
        };

        loadData(0);
    }

    private void loadData(final int offset) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // Setting LOADING here keeps onBindViewHolder from starting a second request for the same
        // page while this one runs.
        mMoreLoaderView.setStatus(LoaderView.Status.LOADING);
        Observable.create(new ObservableOnSubscribe<List<DiskModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DiskModel>> emitter) throws Exception {
                // Requests ten items starting at offset for the logged-in user in the current sort
                // order; order is null until the user picks a sort.
                List<DiskModel> diskModels = DiskSdkClient.getInstance().getMyAttentionList(offset, 10, ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), order);
                emitter.onNext(diskModels);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DiskModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(List<DiskModel> diskModels) {
                        setSwipeRefreshRefreshing(false);
                        // Four cases by offset and result: first page empty shows the empty
                        // message and stops; first page with items replaces the list; later page
                        // empty marks the footer COMPLETE; later page with items appends them.
                        // Every case but the first shows the content view.
                        if (offset == 0 && diskModels.isEmpty()) {
                            mMoreLoaderView.setStatus(LoaderView.Status.NORMAL);
                            showStatusView(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(R.string.no_related_content));
                            return;
                        } else {
                            showContentView();
                        }
                        if (offset == 0 && !diskModels.isEmpty()) {
                            mMoreLoaderView.setStatus(LoaderView.Status.NORMAL);
                            mMyAttentionAdapter.clearData();
                            mMyAttentionAdapter.addList(diskModels);
                            mMyAttentionAdapter.notifyDataSetChanged();
                        } else if (offset > 0 && diskModels.isEmpty()) {
                            mMoreLoaderView.setStatus(LoaderView.Status.COMPLETE);
                            // No more pages exist, so the footer is shown or hidden depending on
                            // whether the list is scrolled to its top.
                            notifyDataSetChangedFirst();
                        } else if (offset > 0 && !diskModels.isEmpty()) {
                            mMoreLoaderView.setStatus(LoaderView.Status.NORMAL);
                            mMyAttentionAdapter.addList(diskModels);
                            mMyAttentionAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                        setSwipeRefreshRefreshing(false);
                        if (offset == 0) {
                            showStatusView(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(R.string.request_failed_try_again));
                        } else {
                            mMoreLoaderView.setStatus(LoaderView.Status.RELOAD);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The sort icon inside the search bar layout does the same as the search bar's own sort
        // handler: store the order, reload from 0, scroll to top and show refreshing.
        findViewById(R.id.disk2_search_bar_view).findViewById(R.id.iv_disk_2_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Disk2FileListFragment.sortList(getContext(), new Method.Action1<String>() {
                    @Override
                    public void invoke(String s) {
                        LogPrint.debug("");
                        order = s;
                        loadData(0);
                        mRecyclerView.scrollToPosition(0);
                        showRefreshAuto();
                    }
                });
            }
        });
    }

    /**
     * Decides whether the end-of-list footer is shown. With fewer than two rows it does nothing.
     * When the first visible row is position 0 and its top edge is not scrolled above the list,
     * the footer is hidden and set to END; in any other position, including when no row is
     * visible, it is made visible.
     */
    public void notifyDataSetChangedFirst() {

        if (mMyAttentionAdapter.getItemCount() < 2) {
            return;
        }

        int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (findFirstVisibleItemPosition == 0 && layoutManager.getChildAt(0).getTop() >= 0 && findLastVisibleItemPosition <= mMyAttentionAdapter.getItemCount()) {
            if (mMoreLoaderView.getVisibility() != View.INVISIBLE) {
                mMoreLoaderView.setVisibility(View.INVISIBLE);
                mMoreLoaderView.setStatus(LoaderView.Status.END);
            }
        } else {
            if (mMoreLoaderView.getVisibility() != View.VISIBLE) {
                mMoreLoaderView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Rows are chosen by the class of each list entry: the search bar view, a DiskModel or the
     * loader view, so the list order itself defines the layout.
     */
    private class MyAttentionAdapter extends RecyclerView.Adapter {
        private List<Object> dataList = new LinkedList<>();
        private static final int ITEM_TYPE_BAR = 1;
        private static final int ITEM_TYPE_CONTENT = 2;
        private static final int ITEM_TYPE_LOADER = 3;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // The search bar and the loader are single shared views, so each may appear only once
            // in the list.
            if (viewType == ITEM_TYPE_BAR) {
                holder = new RecyclerView.ViewHolder(searchBarView) {
                };

            } else if (viewType == ITEM_TYPE_CONTENT) {
                Disk2ItemView disk2ItemView = new Disk2ItemView(getContext());
                holder = new RecyclerView.ViewHolder(disk2ItemView) {
                };
            } else if (viewType == ITEM_TYPE_LOADER) {
                holder = new RecyclerView.ViewHolder(mMoreLoaderView) {
                };
            }
            // Full width, height set by the content.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return holder;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case ITEM_TYPE_BAR:
                    // DO NOTING search bar type follow head
                    break;
                case ITEM_TYPE_CONTENT:
                    DiskModel diskModel = (DiskModel) dataList.get(position);
                    Disk2ItemView disk2ItemView = (Disk2ItemView) holder.itemView;
                    disk2ItemView.setModel(diskModel);
                    break;
                case ITEM_TYPE_LOADER:
                    // Binding the footer drives paging: NORMAL loads the next page from the
                    // current model count, LOADING or RELOAD wait, and any other status (such as
                    // COMPLETE or END) only updates the footer's visibility.
                    if (mMoreLoaderView.getStatus() == LoaderView.Status.NORMAL) {
                        loadData(mMyAttentionAdapter.getOffset());
                    } else if (mMoreLoaderView.getStatus() == LoaderView.Status.LOADING
                            || mMoreLoaderView.getStatus() == LoaderView.Status.RELOAD) {
                        // DO NOTING
                    } else {
                        notifyDataSetChangedFirst();
                    }
                    break;
            }

        }

        public void clearData() {
            dataList.clear();
        }

        /**
         * Ignores null or empty pages. Otherwise it puts the search bar at index 0 once, moves the
         * loader to the end and adds the models before it, so [bar, m1..m10, loader] plus ten
         * models becomes [bar, m1..m20, loader].
         */
        public void addList(List<DiskModel> diskModels) {
            if (diskModels == null || diskModels.isEmpty()) {
                return;
            }
            if (!dataList.contains(searchBarView)) {
                dataList.add(0, searchBarView);
            }
            dataList.remove(mMoreLoaderView);
            dataList.addAll(diskModels);
            dataList.add(mMoreLoaderView);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * The next page offset counts only DiskModel entries, leaving out the search bar and
         * loader rows; a list of 22 entries with 20 models gives 20.
         */
        public int getOffset() {
            if (dataList == null || dataList.isEmpty()) {
                return 0;
            }
            int offset = 0;
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof DiskModel) {
                    offset++;
                }
            }
            return offset;
        }

        @Override
        public int getItemViewType(int position) {
            // Types are found by instanceof on the entry at that position, matching the three
            // kinds that addList puts in the list.
            Object viewType = dataList.get(position);
            if (viewType instanceof SearchBarView) {
                return ITEM_TYPE_BAR;
            } else if (viewType instanceof DiskModel) {
                return ITEM_TYPE_CONTENT;
            } else if (viewType instanceof LoaderView) {
                return ITEM_TYPE_LOADER;
            } else {
                return super.getItemViewType(position);
            }
        }
    }

    public Disk2MainFragment.OperateMode getOperateMode() {
        return operateMode;
    }

    public void setOperateMode(Disk2MainFragment.OperateMode operateMode) {
        this.operateMode = operateMode;
    }
}
