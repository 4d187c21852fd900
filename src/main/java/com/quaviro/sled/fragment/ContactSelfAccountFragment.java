/*
 * Lets the user pick one of the accounts returned by ContactService.getOperatedAccountList and
 * hands it back to the caller. Tapping a row puts the DAccountModel under the "model" extra, sets
 * RESULT_OK and finishes. Loading is lazy: initLoad, run on view creation and on swipe refresh,
 * only resets dataList to the loaderView row with status NORMAL, and binding that row calls
 * loadData to fetch. Each fetch cancels the previous one through subscription, and the loaded
 * accounts replace the loader row.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.contact.view.viewholder.DAccountViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.rx.DataResultFlatMapJust;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.LoaderView.Status;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactSelfAccountFragment extends CMBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built in initRecyclerView. initLoad and the fetch observer both call notifyDataSetChanged on
     * it, so it must exist before either runs.
     */
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected View backView;
    protected RecyclerView recyclerView;

    /**
     * Rows in display order: only loaderView before and during a fetch, the fetched accounts once
     * a fetch succeeds, or loaderView in RELOAD state after a failure.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected LoaderView loaderView;
    /**
     * Disposable of the running fetch, saved in onSubscribe so that initLoad and loadData can
     * cancel it.
     */
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_self_account_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load by showing the loader row, whose binding then triggers loadData.
        initLoad();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        loaderView = new LoaderView(getContext());
        // Retry text for the reload view; the click listener set in initListeners retries through
        // loadData.
        loaderView.reloadView.setText(getString2(R.string.load_failed_please_click_retry));

        ViewUtil.initSwipeRefreshLayoutStyle(swipeRefreshLayout);

        initRecyclerView();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        loaderView.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry calls loadData directly instead of initLoad, so the loader row stays in
                // place while it switches to LOADING.
                loadData();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    protected void initRecyclerView() {
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder;
                // Any type other than 1, including the fallback 0 from getItemViewType, gets an
                // account holder; onBindViewHolder fills it only for type 2.
                if (viewType != 1) {
                    final DAccountViewHolder accountViewHolder = new DAccountViewHolder(getContext());
                    holder = accountViewHolder;
                    // The listener reads the model from the holder at click time, so a recycled
                    // holder returns whichever account it currently shows.
                    accountViewHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DAccountModel selectModel = accountViewHolder.getModel();
                            Intent intent = new Intent();
                            intent.putExtra("model", selectModel);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    holder = new RecyclerView.ViewHolder(loaderView) {
                    };
                }
                // Holders built without a parent may have no layout params. Full width and
                // wrap-content height keep rows stretched across the list.
                if (holder.itemView.getLayoutParams() == null) {
                    holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (holder.getItemViewType() == 1) {
                    // Binding the loader row in NORMAL state starts the fetch; LOADING or RELOAD
                    // state stops repeat fetches when the row is rebound.
                    if (loaderView.getStatus() == Status.NORMAL) {
                        loadData();
                    }
                } else if (holder.getItemViewType() == 2) {
                    DAccountModel model = (DAccountModel) dataList.get(position);
                    DAccountViewHolder accountViewHolder = (DAccountViewHolder) holder;
                    accountViewHolder.setModel(model);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // The loader is matched by identity, accounts are type 2 and anything else is 0.
                Object obj = dataList.get(position);
                if (obj == loaderView) {
                    return 1;
                } else if (obj instanceof DAccountModel) {
                    return 2;
                }
                return 0;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                }
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 10) {
            Paint writePaint = new Paint();

            {
                // 分割线左侧留白部分填充白色
                writePaint.setColor(Color.WHITE);
            }

            @Override
            protected void drawLine(Canvas c, int left, int top, int right, int bottom, Paint paint, int i) {
                // The white rectangle is drawn first, from x 0 to right, so the divider that
                // super.drawLine paints afterwards stays on top of it.
                c.drawRect(0, top, right, bottom, writePaint);
                super.drawLine(c, left, top, right, bottom, paint, i);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh only resets the list; the fetch starts when the loader row binds, and both
        // completion and error stop the spinner.
        initLoad();
    }

    protected void initLoad() {
        // Cancels any running fetch so that a late result can't append to the reset list.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        dataList.clear();
        dataList.add(loaderView);
        loaderView.setStatus(Status.NORMAL);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the whole account list in one request on an io thread and handles the results on the
     * main thread.
     */
    protected void loadData() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        loaderView.setStatus(Status.LOADING);

        ContactService.Instance.getOperatedAccountList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new DataResultFlatMapJust<>())
                .subscribe(new Observer<List<DAccountModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(@NonNull List<DAccountModel> listDataResult) {
                        // On success the loader row is dropped and not re-added, so the list shows
                        // only accounts; an empty result leaves the list empty.
                        dataList.remove(loaderView);
                        dataList.addAll(listDataResult);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The loader stays in the list in RELOAD state so the user can tap it to
                        // retry.
                        loaderView.setStatus(Status.RELOAD);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        // Stops the spinner on success. The error path stops it itself, since
                        // onComplete does not follow onError.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
