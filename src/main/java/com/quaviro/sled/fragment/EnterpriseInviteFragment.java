/*
 * Lists the enterprise's invite records in a RecyclerView and lets a long press delete one.
 * dataList mixes InviteRecordModel items with loaderView as a sentinel row. Binding that row while
 * its status is NORMAL starts loadData, so initLoad only has to reset the list to the single
 * loader row. loadData fetches the records, swaps the loader row for the results and shows the
 * empty text when none came back. A delete removes the record at its bound position, and an
 * emptied list goes back through initLoad to fetch again. A single subscription field lets each
 * new load dispose a pending one.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.contact.view.viewholder.InviteRecordSimpleViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.InviteRecordModel;
import com.quaviro.sled.rx.DataResultFlatMapJust;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonPopupWindow;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseInviteFragment extends CMBaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    protected View backView;
    protected TextView emptyView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected LoaderView loaderView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Reset to 1 by initLoad and incremented after each list response.
     */
    protected int page;
    /**
     * A response with fewer records than this is treated as the last batch.
     */
    protected static final int PAGE_SIZE = 10;
    /**
     * The pending list request, kept so initLoad and loadData can dispose it before starting over.
     * The requests made by ignoreInvite are not stored here.
     */
    protected Disposable subscription;
    /**
     * Holds loaderView as a sentinel row alongside InviteRecordModel items. getItemViewType tells
     * them apart by identity and by type.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected CommonPopupWindow popupWindow;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enterprise_invite_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seeds the list with the loader row, and binding that row triggers the first fetch.
        initLoad();
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        emptyView = findViewById(R.id.empty_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ViewUtil.initSwipeRefreshLayoutStyle(swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);

        initRecyclerView();
        loaderView = new LoaderView(getContext());
        // The same loaderView instance serves as the loader row for every load on this screen.
        loaderView.reloadView.setText(getString2(R.string.load_failed_please_click_retry));
        emptyView.setVisibility(View.GONE);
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
            public void onClick(View v) {
                // Retries after a failed fetch, and loadData moves the row back to LOADING.
                loadData();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    protected void initRecyclerView(){
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Type 1 wraps the shared loaderView and type 2 builds a record row. These are the
                // only types that occur, because dataList only ever receives loaderView and
                // InviteRecordModel items.
                RecyclerView.ViewHolder viewHolder = null;
                if(viewType == 1){
                    viewHolder = new RecyclerView.ViewHolder(loaderView) {};
                }else if(viewType == 2){
                    viewHolder = new InviteRecordSimpleViewHolder(getContext());
                }
                // Views built in code may have no layout params, so each row gets full width and
                // wrapped height to span the list.
                if(viewHolder.itemView.getLayoutParams() == null) {
                    viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                if(holder.getItemViewType() == 1){
                    // Only NORMAL triggers a fetch. loadData switches to LOADING at once, so
                    // rebinding the row while a request is in flight does not start a second one.
                    // COMPLETE and RELOAD rows stay idle until a refresh or a retry.
                    if(loaderView.getStatus() == LoaderView.Status.NORMAL) {
                        loadData();
                    }
                }else if(holder.getItemViewType() == 2) {
                    final InviteRecordModel inviteRecordModel = (InviteRecordModel) dataList.get(position);
                    InviteRecordSimpleViewHolder recordHolder = (InviteRecordSimpleViewHolder) holder;
                    recordHolder.setModel(inviteRecordModel);
                    // The listener captures position at bind time, and ignoreInvite later removes
                    // that index from dataList.
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // One popup is created on the first long press and reused for every
                            // later one.
                            if (popupWindow == null) {
                                popupWindow = new CommonPopupWindow(getBaseActivity());
                            }
                            final String[] items = {getString2(R.string.delete)};
                            popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                                @Override
                                public void itemClick(int which) {
                                    if (items[which].equals(getString2(R.string.delete))) {
                                        ignoreInvite(inviteRecordModel, position);
                                    }
                                }
                            });
                            return true;
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // The sentinel is always the same object, so comparing with == against loaderView
                // finds it without a type check.
                Object obj = dataList.get(position);
                if(obj == loaderView){
                    return 1;
                }else if(obj instanceof InviteRecordModel){
                    return 2;
                }else {
                    return 0;
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.findLastCompletelyVisibleItemPosition();
                    layoutManager.getItemCount();
                }
            }
        });

        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 53));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through initLoad, which cancels any pending request and lets the
        // rebound loader row start a new fetch.
        initLoad();;
    }

    protected void initLoad(){
        // Disposing first stops a late response from appending to the list that is about to be
        // cleared.
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        page = 1;

        // Resets the list to just the loader row. notifyDataSetChanged rebinds that row, and
        // because its status is NORMAL the bind calls loadData. emptyView stays hidden until a
        // response shows that no records came back.
        dataList.clear();
        dataList.add(loaderView);
        loaderView.setStatus(LoaderView.Status.NORMAL);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
    }

    protected void loadData() {
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }

        loaderView.setStatus(LoaderView.Status.LOADING);
        // The request runs on the io scheduler and its results arrive on the main thread, where
        // dataList and the adapter are changed. DataResultFlatMapJust sits between the raw
        // response and onNext, which receives the record list.
        ContactService.Instance.getEnterpriseInviteRecords().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(new DataResultFlatMapJust<List<InviteRecordModel>>()).
                subscribe(new Observer<List<InviteRecordModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored so a later initLoad or loadData can cancel this request.
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(List<InviteRecordModel> listDataResult) {
                        // The loader row is taken out before appending and not added back, since
                        // the request is not paged and one response holds every record.
                        page++;
                        dataList.remove(loaderView);
                        dataList.addAll(listDataResult);
                        // Example: 4 records arrive, which is fewer than 10, so the row ends
                        // COMPLETE. If none arrived, the loader row is already gone, dataList is
                        // empty and the no-record text shows. 12 records also end COMPLETE,
                        // without the empty text.
                        if(listDataResult.size() < PAGE_SIZE) {
                            loaderView.setStatus(LoaderView.Status.COMPLETE);
                            if(dataList.size() == 0){
                                emptyView.setText(UITools.getLocaleTextResource(R.string.no_invite_record));
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }else {
                            loaderView.setStatus(LoaderView.Status.COMPLETE);
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        // Stops the pull-to-refresh spinner once the list has been updated.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // RELOAD leaves the loader row in place with its retry view, whose click
                        // listener calls loadData.
                        loaderView.setStatus(LoaderView.Status.RELOAD);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void ignoreInvite(InviteRecordModel model, final int position){
        // Without an id there is nothing to send, so no dialog opens and no request starts.
        if(model == null || TextUtils.isEmpty(model.getId())){
            return;
        }
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled, so the user has to wait for the delete result before
        // using the list again.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString2(R.string.deleteing));
        mProgressDialog.show();
        ContactService.Instance.ignoreInvite(model.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<Object> objectDataResult) {
                        LogPrint.debug("TAG", "objectDataResult:"+objectDataResult);
                        // Only a result whose isS() is true removes the row. A null result or a
                        // false flag shows the server message from getM(), falling back to the
                        // delete_fail text.
                        if(objectDataResult != null && objectDataResult.isS()){
                            if(objectDataResult.isS()){
                                mProgressDialog.success(TextUtils.isEmpty(objectDataResult.getM()) ? getString2(R.string.delete_success) : objectDataResult.getM(), null);
                            }
                            // Removes the item at the position captured when the row was bound.
                            // After onNext the loader row is gone, so dataList indexes line up
                            // with adapter positions. Example: deleting the only record leaves
                            // dataList empty, and initLoad puts the loader row back, which fetches
                            // again.
                            dataList.remove(position);
                            adapter.notifyDataSetChanged();
                            if (dataList.size() == 0) {
                                initLoad();
                            }
                        }else {
                            String errMessage = getString2(R.string.delete_fail);
                            if (objectDataResult!=null) {
                                errMessage = TextUtils.isEmpty(objectDataResult.getM()) ? getString2(R.string.delete_fail) : objectDataResult.getM();
                            }
                            mProgressDialog.error(errMessage, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("TAG", "e:"+e);
                        // Request errors end the dialog with a message that
                        // CustomException.formatMessage builds from the exception and the
                        // delete_fail text.
                        mProgressDialog.error(CustomException.formatMessage(e, getString2(R.string.delete_fail)), null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
