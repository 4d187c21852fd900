/*
 * Shows a cursor-paged list of to-do items from UnityTodoService in a RecyclerView. The
 * RecyclerView sits inside a UnityWrapListView, which supplies the empty and error overlay.
 * dataList holds UnityTodoModel rows plus the shared loaderView as an optional trailing footer.
 * Binding that footer while its status is NORMAL calls loadMore, which appends a page of up to ten
 * items and puts the footer back only after a full page. Tapping a row records its id in
 * checkStatusDataList, so onResume can query each recorded id's status and slide finished rows out
 * while lowering total. reloadData resets the cursor and rows and serves pull-to-refresh.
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

public class UnityTodoListView extends BaseUnityListView {
    /**
     * Number of items requested per page; a page shorter than this means the server has no more
     * items.
     */
    protected static final int pageSize = 10;

    /**
     * Handle of the page request in flight; loadMore disposes it before starting another, so only
     * the latest request appends rows.
     */
    protected Disposable subscription;
    protected UnityWrapListView unityWrapListView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView.Adapter adapter;
    protected LoaderView loaderView;

    /**
     * Holds UnityTodoModel rows followed by at most one loaderView footer, which is removed and
     * re-added around each page.
     */
    protected List<Object> dataList = new ArrayList<>();
    /**
     * Count from the first successful page, lowered by one for each row that onResume finds
     * finished.
     */
    protected int total = 0;

    /**
     * Ids whose status is queried on the next onResume; each tap and each addCheckStatusData call
     * appends one.
     */
    protected List<String> checkStatusDataList = new ArrayList<>();

    public UnityTodoListView(Context context) {
        super(context);
        initialize();
    }

    public UnityTodoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        ViewUtil.initSwipeRefreshLayoutStyle(this);

        loaderView = new LoaderView(getContext());
        // After a failed page the footer is in RELOAD status, and tapping reload retries with the
        // unchanged cursor.
        loaderView.reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        recyclerView = new RecyclerView(getContext());
        // The RecyclerView becomes the content child of the wrapper, which can swap it for its own
        // loader overlay when there is no content or an error.
        unityWrapListView = new UnityWrapListView(getContext(), recyclerView);
        unityWrapListView.setTag(UnityWrapListView.class.toString());

        addView(unityWrapListView, new ViewGroup.LayoutParams(-1, -1));

        // The footer starts as the only row, so the first bind of the list reaches it and starts
        // the first page load.
        dataList.add(loaderView);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                RecyclerView.ViewHolder viewHolder = null;

                if(viewType == 0) {
                    // The single shared loaderView is the item view for the footer row; dataList
                    // never holds it twice.
                    viewHolder = new RecyclerView.ViewHolder(loaderView) {};
                }
                else if(viewType == 1) {
                    UnityTodoViewHolder unityTodoViewHolder = new UnityTodoViewHolder(getContext());
                    unityTodoViewHolder.setListener(new BaseUnityTodoViewHolder.TodoViewHolderListener() {
                        @Override
                        public void onClick(UnityTodoModel model) throws Throwable{
                            // Every tap queues the id for a status check on resume, whether or not
                            // a quick-deal request is sent.
                            checkStatusDataList.add(model.getId());
                            // Only quick-deal items whose status is 2 send the quick-deal request;
                            // its result is not used, and the row changes only through the later
                            // onResume check.
                            if(model.isQuickDeal()) {
                                if (model.getStatus() == 2) {
                                    UnityTodoService.quickDeal(model.getId())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<DataResult2>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onNext(DataResult2 jsonElements) {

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
                        }
                    });
                    viewHolder = unityTodoViewHolder;
                }

                // Full width and content height are set on every holder, including the reused
                // footer.
                viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                return viewHolder;
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List payloads) {
                // Any non-empty payload, such as the slideRight sent by removeItem, means removal.
                // After 100 ms ViewUtil.deleteRow animates the row out. The model captured here is
                // then removed by identity, so the right object goes even if positions move during
                // the delay, and the listener is told.
                if(payloads != null && !payloads.isEmpty()) {
                    final UnityTodoModel removeObj = (UnityTodoModel)dataList.get(position);
                    BaseApplication.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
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
                else {
                    super.onBindViewHolder(holder, position, payloads);
                }
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Reaching the footer in NORMAL status means the user scrolled past the loaded
                // rows, so the next page is fetched; LOADING, COMPLETE and RELOAD skip this, which
                // prevents duplicate requests.
                if(holder.getItemViewType() == 0) {
                    if(loaderView.getStatus() == LoaderView.Status.NORMAL)
                        loadMore();
                }
                else if(holder.getItemViewType() == 1) {
                    UnityTodoModel model = (UnityTodoModel)dataList.get(position);
                    UnityTodoViewHolder unityTodoViewHolder = (UnityTodoViewHolder)holder;
                    unityTodoViewHolder.setModel(model);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                // Only the loaderView maps to type 0; every other entry is treated as a
                // UnityTodoModel.
                if(loaderView.equals(obj))
                    return 0;
                return 1;
            }
        });

        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(recyclerView.getAdapter(), 13));

        setOnRefreshListener(this);
    }


    @Override
    public void addCheckStatusData(String id) {
        checkStatusDataList.add(id);
    }

    @Override
    public void reloadData() {
        // A null cursor makes the next request a first-page request, which also reports the total.
        cursor = null;
        loaderView.setStatus(LoaderView.Status.NORMAL);
        dataList.clear();
        loaderView.setVisibility(GONE);
        // The footer is again the only row, in NORMAL status, so binding it starts loading; a
        // hidden list is handled below.
        dataList.add(loaderView);
        adapter.notifyDataSetChanged();

        // A hidden list never binds the loader row, so request the data directly
        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            loadMore();
        }
    }


    protected void loadMore() {
        // LOADING is set before the request so a footer bind during the request does not start a
        // second one.
        loaderView.setStatus(LoaderView.Status.LOADING);
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        UnityTodoService.getTodoList(cursor, pageSize,
                                     mUnityFilterModel.getStartTimeParam(),
                                     mUnityFilterModel.getEndTimeParam(),
                                     mUnityFilterModel.getKeyword(),
                                     mUnityFilterModel.getSourceSystemCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2<List<UnityTodoModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(DataResult2<List<UnityTodoModel>> result) {
                        List<UnityTodoModel> datas = result.getData();
                        // Only a successful first page, with an empty cursor, sets total and
                        // reports the count to the listener.
                        if(result.isSuccess() &&
                           TextUtils.isEmpty(cursor) &&
                           listener != null) {
                            total = result.getTotal();
                            listener.onCountLoaded(result.getTotal());
                        }
                        if(datas == null)
                            datas = new ArrayList<>();
                        // An empty first page shows the no-related-content message; an empty later
                        // page keeps the content visible.
                        boolean isError = datas.isEmpty() && TextUtils.isEmpty(cursor);
                        if(isError)
                            showErrorView(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.no_related_content));
                        else
                            showContentView();
                        // The next cursor is the server's cursor if one is given, otherwise the
                        // last item's createdTime in milliseconds as text. For example, a last
                        // item created at 1500 ms gives "1500". An empty page with no server
                        // cursor leaves the cursor unchanged.
                        if (TextUtils.isEmpty(result.getCursor())) {
                            if (!datas.isEmpty())
                                cursor = String.valueOf(datas.get(datas.size() - 1).getCreatedTime().getTime());
                        }
                        else
                            cursor = result.getCursor();
                        dataList.remove(loaderView);

                        dataList.addAll(datas);

                        // With 7 items the footer goes to COMPLETE and stays out of the list; with
                        // 10 it returns in NORMAL status, and binding it fetches the next page.
                        if (datas.size() < pageSize) {
                            loaderView.setStatus(LoaderView.Status.COMPLETE);
                        } else {
                            loaderView.setStatus(LoaderView.Status.NORMAL);
                            dataList.add(loaderView);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RELOAD status enables the footer's reload button, and the wrapper shows
                        // the error state.
                        loaderView.setStatus(LoaderView.Status.RELOAD);
                        showErrorView();
                    }

                    @Override
                    public void onComplete() {
                        // Clears the pull-to-refresh indicator when the page request completes
                        // normally.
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
        if(checkStatusDataList.isEmpty())
            return;
        // A copy is iterated because onNext removes ids from the original list on the main thread
        // while the map runs on the io thread.
        Observable.fromIterable(new ArrayList<>(checkStatusDataList))
                  .map(new Function<String, Object[]>() {
                      @Override
                      public Object[] apply(String o) throws Exception {
                          try {
                              // Each status is fetched synchronously on the io thread, one id
                              // after another. A failure is rethrown as a RuntimeException, which
                              // ends the stream. Ids not yet reached stay in checkStatusDataList
                              // for the next resume.
                              Observable<Integer> status = UnityTodoService.getStatus(o);
                              Integer result = RxHelper.getNextFirstResult(status);
                              return new Object[] {o, result};
                          } catch (Throwable e) {
                              throw new RuntimeException(e);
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
                      public void onNext(Object[] objs) {
                          final String id = (String) objs[0];
                          Integer status = (Integer) objs[1];
                          // The id is dropped whatever its status; only statuses 1 and 4 also
                          // notify, remove the row and lower the count.
                          checkStatusDataList.remove(id);
                          if(status == 1 || status == 4) {
                              doneTodoNotify(id);
                              removeItem(id);
                              int t = total - 1;
                              // The count is lowered only when a listener is set and the result
                              // stays non-negative; for example, total 0 gives -1 and is left at
                              // 0.
                              if (listener != null && t >= 0) {
                                  total = t;
                                  listener.onCountLoaded(t);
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

    protected void doneTodoNotify(String todoTaskId) {
        // Runs on the io thread without an observer, so its result and any error are not handled
        // here.
        UnityTodoService.doneTodoNotify(todoTaskId).subscribeOn(Schedulers.io()).subscribe();
    }

    protected void removeItem(String id) {
        int pos = findPosition(id);
        if(pos != -1) {
            // The payload sends the bind through the payload overload of onBindViewHolder, which
            // animates and removes the row; an id not in the list does nothing.
            adapter.notifyItemChanged(pos, "slideRight");
        }
    }

    /**
     * Linear scan that skips the footer and returns the first row whose id matches, or -1.
     */
    protected int findPosition(String id) {
        int len = dataList.size();
        for(int i = 0; i < len; i++) {
            Object o = dataList.get(i);
            if(o instanceof UnityTodoModel) {
                UnityTodoModel model = (UnityTodoModel)o;
                if(model.getId().equals(id))
                    return i;
            }
        }
        return -1;
    }
}
