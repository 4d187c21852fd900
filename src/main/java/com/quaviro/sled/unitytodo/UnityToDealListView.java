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

public class UnityToDealListView extends BaseUnityListView {
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected List<Object> dataList = new ArrayList<>();
    /**
     * A page shorter than this many items marks the end of the list.
     */
    protected static final int pageSize = 10;
    protected LoaderView loaderView;
    protected LinearLayoutManager layoutManager;
    /**
     * Subscription of the page request in flight; loadMore disposes it before starting another, so
     * only the latest reply is applied.
     */
    protected Disposable subscription;
    protected UnityWrapListView unityWrapListView;
    /**
     * Count reported with the first page, lowered by one per item that onResume finds finished.
     */
    protected int total = 0;
    /**
     * Ids whose status is checked on the next onResume; each tap adds one, so an id can appear
     * more than once.
     */
    protected List<String> checkStatusDataList = new ArrayList<>();

    public UnityToDealListView(Context context) {
        super(context);

        initialize();
    }

    public UnityToDealListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    protected void initialize() {
        ViewUtil.initSwipeRefreshLayoutStyle(this);
        loaderView = new LoaderView(getContext());
        // The reload button retries loadMore with the current cursor, so a failed page is fetched
        // again rather than restarting the list.
        loaderView.reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        recyclerView = new RecyclerView(getContext());
        unityWrapListView = new UnityWrapListView(getContext(), recyclerView);
        unityWrapListView.setTag(UnityWrapListView.class.toString());
        addView(unityWrapListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // At start the loader is the only row, so binding it (when its status is NORMAL) starts
        // the first page load.
        dataList.add(loaderView);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // Type 0 always wraps the single loaderView instance; type 1 builds a fresh item
                // holder with its tap listener.
                if(viewType == 0) {
                    viewHolder = new RecyclerView.ViewHolder(loaderView) {
                    };
                } else if(viewType == 1) {
                    UnityTodoViewHolder unityTodoViewHolder = new UnityTodoViewHolder(getContext());
                    unityTodoViewHolder.setListener(new BaseUnityTodoViewHolder.TodoViewHolderListener() {
                        @Override
                        public void onClick(UnityTodoModel item) throws Throwable {
                            // The id is queued before any quick-deal request, so the next onResume
                            // rechecks its status whatever the tap led to.
                            checkStatusDataList.add(item.getId());
                            // Quick handling is requested only for items marked quick-deal with
                            // status 2; the reply is ignored, and the list only changes when
                            // onResume reads the new status.
                            if(item.isQuickDeal() && item.getStatus() == 2) {
                                UnityTodoService.quickDeal(item.getId())
                                                  .subscribeOn(Schedulers.io())
                                                  .observeOn(AndroidSchedulers.mainThread())
                                                  .subscribe(new Observer<DataResult2>() {
                                                      @Override
                                                      public void onSubscribe(Disposable d) {

                                                      }

                                                      @Override
                                                      public void onNext(DataResult2 dataResult) {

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
                    viewHolder = unityTodoViewHolder;
                }
                viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List payloads) {
                // Binds without a payload go through the normal path; a payload, which removeItem
                // sends as "slideRight", triggers the animated removal instead.
                if(payloads == null || payloads.isEmpty()) {
                    super.onBindViewHolder(holder, position, payloads);
                } else {
                    // The model is captured now and later removed by object, not by index, because
                    // positions can shift during the 100 ms delay.
                    final UnityTodoModel removeObj = (UnityTodoModel)dataList.get(position);
                    BaseApplication.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // deleteRow animates the row away, then the action drops the model,
                            // refreshes the list and tells the listener which item left.
                            ViewUtil.deleteRow(holder.itemView, new Method.Action() {
                                @Override
                                public void invoke() {
                                    dataList.remove(removeObj);
                                    adapter.notifyDataSetChanged();
                                    if(listener != null)
                                        listener.onItemRemoved(removeObj);
                                }
                            });
                        }
                    }, 100);
                }
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                if(holder.getItemViewType() == 0) {
                    // The loader row starts the next page only in NORMAL state; LOADING, COMPLETE
                    // and RELOAD do nothing, so scrolling over it never fires a second request.
                    if(loaderView.getStatus() == LoaderView.Status.NORMAL) {
                        loadMore();
                    }
                } else if(holder.getItemViewType() == 1) {
                    final UnityTodoModel model = (UnityTodoModel)dataList.get(position);
                    UnityTodoViewHolder unityTodoViewHolder = ((UnityTodoViewHolder)holder);
                    unityTodoViewHolder.setModel(model);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object object = dataList.get(position);
                // The loader row is found by comparing with the loaderView object; every other
                // entry is treated as a UnityTodoModel.
                if(loaderView.equals(object)) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(recyclerView.getAdapter(), 13));
        setOnRefreshListener(this);
    }

    /**
     * Lets callers queue an id for the status check on the next onResume.
     */
    public void addCheckStatusData(String todoTaskId) {
        checkStatusDataList.add(todoTaskId);
    }

    @Override
    public void reloadData() {
        // A null cursor makes the next loadMore a first-page request, which reports the count
        // again and can show the empty view.
        this.cursor = null;
        loaderView.setStatus(LoaderView.Status.NORMAL);
        dataList.clear();
        dataList.add(loaderView);
        // If the list is not visible, loading starts here; otherwise notifyDataSetChanged rebinds
        // the loader row in NORMAL state, and that bind calls loadMore.
        loaderView.setVisibility(GONE);
        adapter.notifyDataSetChanged();
        if(recyclerView != null && recyclerView.getVisibility() != VISIBLE)
            loadMore();
    }

    protected void loadMore() {
        // LOADING is set before the request so that rebinding the loader row meanwhile does not
        // call loadMore again.
        loaderView.setStatus(LoaderView.Status.LOADING);
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        // Filter values are read at call time, so a changed filter takes effect on the next page
        // or reload.
        UnityTodoService.getGlinkTodeals(cursor, pageSize, mUnityFilterModel.getStartTimeParam(), mUnityFilterModel.getEndTimeParam(), mUnityFilterModel.getKeyword(), mUnityFilterModel.getSourceSystemCode())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<DataResult2<List<UnityTodoModel>>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                subscription = d;
                            }

                            @Override
                            public void onNext(DataResult2<List<UnityTodoModel>> dataResult) {
                                List<UnityTodoModel> items = dataResult.getData();
                                // The count is taken only from a successful first-page reply
                                // (empty cursor), so later pages do not overwrite it.
                                if(dataResult.isSuccess() && TextUtils.isEmpty(cursor) && listener != null) {
                                    total = dataResult.getTotal();
                                    listener.onCountLoaded(dataResult.getTotal());
                                }
                                if(items == null) {
                                    items = new ArrayList<>();
                                }
                                // An empty first page shows the "no related content" view; an
                                // empty later page keeps the loaded content shown.
                                if(items.isEmpty() && TextUtils.isEmpty(cursor)) {
                                    showErrorView(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.no_related_content));
                                } else {
                                    showContentView();
                                }
                                // Without a server cursor, the next cursor is the last item's
                                // creation time in milliseconds, e.g. a last item created at 1000
                                // ms gives "1000"; with no items and no server cursor the cursor
                                // stays as it was.
                                if(TextUtils.isEmpty(dataResult.getCursor())) {
                                    // 如果服务器没有返回游标，则使用最后一条记录的创建时间
                                    if(!items.isEmpty()) {
                                        cursor = String.valueOf(items.get(items.size() - 1).getCreatedTime().getTime());
                                    }
                                } else {
                                    cursor = dataResult.getCursor();
                                }
                                // The loader is taken out before appending so that, when re-added,
                                // it stays the last row.
                                dataList.remove(loaderView);
                                dataList.addAll(items);
                                // With pageSize 10, a page of 10 sets NORMAL and re-adds the
                                // loader row so binding it fetches more; a page of 7 sets COMPLETE
                                // and leaves no loader row, ending paging.
                                if(items.size() < pageSize) {
                                    loaderView.setStatus(LoaderView.Status.COMPLETE);
                                } else {
                                    loaderView.setStatus(LoaderView.Status.NORMAL);
                                    dataList.add(loaderView);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // RELOAD keeps loader binds from retrying automatically; only the
                                // reload button calls loadMore again.
                                loaderView.setStatus(LoaderView.Status.RELOAD);
                                showErrorView();
                            }

                            @Override
                            public void onComplete() {
                                // After a successful page, onNext is followed by onComplete, which
                                // ends the pull-to-refresh indicator.
                                setRefreshing(false);
                            }
                        });
    }

    @Override
    public void setListener(TodoListViewListener l) {
        listener = l;
    }

    @Override
    public void onRefresh() {
        reloadData();
    }

    @Override
    public void onResume() {
        // No queued ids means no status requests.
        if(checkStatusDataList.isEmpty()) {
            return;
        }
        // Iterates over a copy because onNext removes ids from checkStatusDataList while the
        // stream runs.
        Observable.fromIterable(new ArrayList<>(checkStatusDataList))
                           .map(new Function<String, Object[]>() {
                               @Override
                               public Object[] apply(String todoTaskId) throws Exception {
                                   // Each status is read with a blocking call on the IO thread; a
                                   // failure is rethrown as RuntimeException, which ends the
                                   // stream, so ids not yet checked stay queued for the next
                                   // onResume.
                                   try {
                                       Observable<Integer> observable = UnityTodoService.getStatus(todoTaskId);
                                       Integer status = RxHelper.getNextFirstResult(observable);
                                       return new Object[]{todoTaskId, status};
                                   } catch (Throwable throwable) {
                                       throw new RuntimeException(throwable);
                                   }
                               }
                           })
                           .subscribeOn(Schedulers.io())
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(new Observer<Object[]>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(Object[] objects) {
                                   String todoTaskId = (String)objects[0];
                                   Integer status = (Integer)objects[1];
                                   // The id is dequeued whatever its status, so it is checked once
                                   // unless a new tap queues it again.
                                   checkStatusDataList.remove(todoTaskId);
                                   // Statuses 1 and 4 are both treated as finished, so the item is
                                   // removed from the list.
                                   if(status.intValue() == 1 || status.intValue() == 4) {
                                       doneTodoNotify(todoTaskId);
                                       removeItem(todoTaskId);
                                       // With total 5 the listener gets 4; at total 0 the result
                                       // would be -1 and is skipped, so the reported count never
                                       // goes below zero.
                                       int newTotal = total - 1;
                                       if(listener != null && newTotal >= 0) {
                                           total = newTotal;
                                           listener.onCountLoaded(newTotal);
                                       }
                                   }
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
     * Fire-and-forget: the request runs on the IO thread and its result is not observed.
     */
    protected void doneTodoNotify(String todoTaskId) {
        UnityTodoService.doneTodoNotify(todoTaskId)
                          .subscribeOn(Schedulers.io())
                          .subscribe();
    }

    /**
     * Does nothing when the id is not in the loaded pages; otherwise the "slideRight" payload
     * sends the row to the animated-removal bind.
     */
    protected void removeItem(String glinkTodoId) {
        int position = findPosition(glinkTodoId);
        if(position != -1) {
            adapter.notifyItemChanged(position, "slideRight");
        }
    }

    /**
     * Linear scan that skips the loader row and returns the first item whose id matches, or -1.
     */
    protected int findPosition(String glinkTodoId) {
        int position = -1;
        int length = dataList.size();
        for(int i = 0; i < length; i++) {
            Object object = dataList.get(i);
            if(object instanceof UnityTodoModel) {
                UnityTodoModel model = (UnityTodoModel)object;
                if(model.getId().equals(glinkTodoId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }
}
