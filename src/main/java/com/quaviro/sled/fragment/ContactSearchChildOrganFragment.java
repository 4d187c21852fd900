/*
 * Shows a combined search of people and organizations for the keyword in where, appending results
 * batch by batch to a RecyclerView. dataList holds result models plus the shared loaderView as a
 * sentinel row. Binding that row while its status is NORMAL calls loadMore, which runs the
 * MultiSearchProvider built by loadData on an io thread and appends each emitted list on the main
 * thread. loadData must run before loadMore so mMultiSearchControl exists, and both dispose the
 * previous subscription so only one search feeds the list at a time. Row clicks pass through
 * onAvatarClickListener, then onUserClick or onOrganClick.
 */
package com.quaviro.sled.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DOrganViewHolder;
import com.quaviro.contact.view.viewholder.DUserViewHolder;
import com.quaviro.sled.business.MultiSearchProvider;
import com.quaviro.sled.business.SearchOrganizationProvider;
import com.quaviro.sled.business.SearchUserByInternetProvider;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.LoaderView.Status;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchChildOrganFragment extends CMBaseFragment {
    /**
     * Organization and keyword of the current search, stored by loadData; onViewCreated reads both
     * to start the first search.
     */
    protected DOrganizationModel orgModel;
    protected String where;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;

    /**
     * Result models in display order, followed by loaderView while more may load or when nothing
     * was found. The adapter reads this list directly, so every change is followed by
     * notifyDataSetChanged on the main thread.
     */
    protected List<Object> dataList = new ArrayList<Object>();
    protected LoaderView loaderView;
    /**
     * Disposable of the running loadMore search, captured in onSubscribe so that a later loadData
     * or loadMore can cancel it first.
     */
    protected Disposable subscription;
    /**
     * Optional external handler for organization rows: returning true consumes the click, while
     * false or no handler opens the organization card.
     */
    protected Method.Func1<DOrganizationModel, Boolean> onOrganClick;
    /**
     * Passed to both search providers when loadData builds them, so setManage only affects
     * searches built afterwards.
     */
    protected boolean isManage = false;

    protected MultiSearchProvider mMultiSearchControl;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loaderView is built here because the adapter's type 0 holder wraps this single instance
        // rather than creating a new view.
        loaderView = new LoaderView(getContext());
        loaderView.setPadding(UnitConverter.dip2px(getContext(), 5), UnitConverter.dip2px(getContext(), 28),
                UnitConverter.dip2px(getContext(), 5), UnitConverter.dip2px(getContext(), 5));

        recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundColor(Color.WHITE);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is kept in a field because loadData and the search observer call
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // View types follow getItemViewType: 0 is the loader row, 1 a user and 2 an
                // organization.
                switch (viewType) {
                    case 0:
                        // Wraps the shared loaderView, so status changes made on loaderView show
                        // directly in this row.
                        viewHolder = new RecyclerView.ViewHolder(loaderView) {
                        };
                        break;
                    case 1:
                        viewHolder = new DUserViewHolder(getContext());
                        break;
                    case 2:
                        viewHolder = new DOrganViewHolder(getContext());
                        ((DOrganViewHolder) viewHolder).arrowView.setVisibility(View.GONE);
                        break;
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                switch (getItemViewType(position)) {
                    case 0:
                        // Reaching the loader row fetches the next batch. The NORMAL check stops
                        // rebinds during LOADING, COMPLETE, EMPTY or RELOAD from starting another
                        // search.
                        if (loaderView.getStatus() == Status.NORMAL) {
                            loadMore();
                        }
                        break;
                    case 1:
                        DUserModel userModel = (DUserModel) dataList.get(position);

                        DUserViewHolder userViewHolder = (DUserViewHolder) holder;
                        userViewHolder.setOpenUserCardVisibility(View.VISIBLE);
                        userViewHolder.setModel(userModel);

                        // Both the row and its photo try the onAvatarClickListener hook first; the
                        // base hook returns false, so by default both call onUserClick.
                        userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!onAvatarClickListener(userModel))
                                    onUserClick(userModel);
                            }
                        });
                        userViewHolder.itemView.findViewById(R.id.photo_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!onAvatarClickListener(userModel))
                                    onUserClick(userModel);
                            }
                        });
                        break;
                    case 2:
                        DOrganizationModel organizationModel = (DOrganizationModel) dataList.get(position);

                        DOrganViewHolder organViewHolder = (DOrganViewHolder) holder;
                        organViewHolder.setModel(organizationModel);

                        // Unlike user rows, the organization row itself skips the avatar hook and
                        // goes straight to onOrganClick; only the photo consults the hook.
                        organViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOrganClick(organizationModel);
                            }
                        });
                        organViewHolder.itemView.findViewById(R.id.photo_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!onAvatarClickListener(organizationModel))
                                    onOrganClick(organizationModel);
                            }
                        });
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // The loader is matched by identity against the shared instance. Objects that are
                // neither users nor organizations fall back to the adapter default of 0.
                Object data = dataList.get(position);
                if(data == loaderView) {
                    return 0;
                }
                if(data instanceof DUserModel) {
                    return 1;
                }
                if(data instanceof DOrganizationModel) {
                    return 2;
                }
                return super.getItemViewType(position);
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 53));

        // Starts the first search with the orgModel and where values that were set before the view
        // was created.
        loadData(orgModel, where);
    }

    /**
     * Resets the list to just the loader row and builds a fresh MultiSearchProvider for the
     * keyword, but does not search itself. The search starts when the loader row is bound with
     * status NORMAL, which calls loadMore.
     */
    protected void loadData(DOrganizationModel orgModel, String where) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        this.orgModel = orgModel;
        this.where = where;
        dataList.clear();
        dataList.add(loaderView);

        mMultiSearchControl = new MultiSearchProvider();

        // People search uses scope 2 and the current manage flag; organization search gets the
        // same keyword and flag.
        SearchUserByInternetProvider searchUserByInternetControl = new SearchUserByInternetProvider();
        searchUserByInternetControl.setKeyword(where);
        searchUserByInternetControl.setScope(2);
        searchUserByInternetControl.setManage(isManage());
        mMultiSearchControl.addSearchControl(searchUserByInternetControl);

        SearchOrganizationProvider organizationControl = new SearchOrganizationProvider(where, isManage());
        mMultiSearchControl.addSearchControl(organizationControl);

        // Only touches the loader and adapter once the fragment is added. Before that,
        // onViewCreated calls loadData again with the arguments stored above.
        if (isAdded()) {
            loaderView.setStatus(Status.NORMAL);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the next batch. It marks the loader LOADING so rebinding it won't start another
     * fetch, then runs the provider on an io thread.
     */
    protected void loadMore() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        loaderView.setStatus(Status.LOADING);
        Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emitter) throws Exception {
                // Exceptions thrown here, including those from loadData, are caught and printed
                // rather than passed to onError. A failure reaches the observer only if the
                // provider signals it through the emitter.
                try {
                    // 列表中只有加载视图时，延迟 600ms 再开始搜索
                    long sleepMills = dataList == null || dataList.isEmpty()
                            || (dataList.contains(loaderView) && dataList.size() == 1) ? 600 : 0;
                    Thread.sleep(sleepMills);

                    // The provider emits result lists through the emitter, and observeOn delivers
                    // each one to onNext on the main thread.
                    mMultiSearchControl.loadData(emitter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Object>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(@NonNull List<Object> list) {
                        // Each batch is appended after the loader is removed, so results keep
                        // their order and the loader can be placed last again. Example: [a, b,
                        // loader] plus [c] becomes [a, b, c, loader] while the provider is not
                        // completed.
                        dataList.remove(loaderView);
                        dataList.addAll(list);
                        // Once the provider reports completion, a non-empty list ends without a
                        // loader row, and an empty list shows the loader again in EMPTY state with
                        // the no-content text. Otherwise the loader returns as NORMAL, so
                        // scrolling to it loads more.
                        if (mMultiSearchControl.isCompleted()) {
                            if (dataList.size() > 0) {
                                loaderView.setStatus(Status.COMPLETE);
                            } else {
                                loaderView.setStatus(Status.EMPTY, getString2(R.string.no_related_content));
                                dataList.add(loaderView);
                            }
                        } else {
                            loaderView.setStatus(Status.NORMAL);
                            dataList.add(loaderView);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Leaves the loader in the list in RELOAD state. Tapping its reload view
                        // retries loadMore with the same provider rather than restarting through
                        // loadData.
                        loaderView.setStatus(Status.RELOAD, getString2(R.string.load_failed_please_click_retry));
                        loaderView.reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadMore();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Opens a chat when the message center allows chatting with this user, and otherwise opens the
     * user's contact card.
     */
    protected void onUserClick(DUserModel model) {
        OObject<String> reasonOut = new OObject<>();
        boolean canChat = ModuleApiManager.getMsgCenterApi().isCanUserChat(model, reasonOut);
        if (!canChat)
            ModuleApiManager.getContactApi().startContactUserCardActivity(baseActivity, model.getUserId());
        else {
            ModuleApiManager.getMsgCenterApi().goToActivityChat(
                    baseActivity,model.getECode(),model.getUserId(), model.getName(),
                    1);
        }
    }

    protected void onOrganClick(DOrganizationModel model) {
        // A handler that returns true takes over the click; a null handler or a false result opens
        // the organization card.
        if (onOrganClick == null || !onOrganClick.invoke(model)) {
            ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getContext(), model.getOrgId());
        }
    }

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    /**
     * 点击头像事件
     *
     * @return true表示已处理;false表示执行默认点击处理
     */
    protected boolean onAvatarClickListener(BaseModel model) {
        // Called for user rows on both row and photo clicks, and for organization rows only on
        // photo clicks.
        return false;
    }

    /**
     * Read on every organization click, so it may be replaced at any time.
     */
    public void setOnOrganClick(Method.Func1<DOrganizationModel, Boolean> onOrganClick) {
        this.onOrganClick = onOrganClick;
    }
}
