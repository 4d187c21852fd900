/*
 * Lists accounts from a local database query, filtered by a search bar, and lets the user tick
 * them when the inherited multi-select mode is on. onViewCreated installs the adapter and runs an
 * unfiltered load. Each text change runs loadData again, which cancels any earlier query, empties
 * dataList, and fills it on a computation thread before redrawing on the main thread. A tap flips
 * the row's check, stores it on the model and passes a new SelectorModel to the inherited choose.
 * dataList, getAccountQuery, setDataListChecked and the selection helpers are inherited from
 * ContactSelectorBaseContentFragment.
 */
package com.quaviro.contact.selector;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.view.AccountSelectorListItemView;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.SearchBarView;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class ContactSelectorAccountFragment extends ContactSelectorBaseContentFragment {
    protected RecyclerView recyclerView;
    protected SearchBarView searchBarView;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView.Adapter adapter;
    protected Disposable subscription;

    @Override
    void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent and is not attached here.
        return inflater.inflate(R.layout.contact_selector_account_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadData, which notifies it and scrolls the list straight
        // away.
        setAdapter();
        loadData(null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        setSearchBarView();
        initListView();
    }

    protected void setSearchBarView(){
        searchBarView.setHint(getString2(R.string.search_account_number));
        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including each typed character, starts a new load; loadData disposes
                // the one before it, so only the latest keyword's results reach the list.
                loadData(s.toString());
            }
        });
    }

    protected void initListView(){
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
    }

    protected void setAdapter(){
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // Type 0 is the account row that getItemViewType returns for a DAccountModel.
                if(viewType == 0) {
                    AccountSelectorListItemView accountSelectorListItemView = new AccountSelectorListItemView(getContext());
                    viewHolder = new RecyclerView.ViewHolder(accountSelectorListItemView) {
                    };
                }
                // Gives the custom row full width and content height when it arrives without
                // layout params.
                if(viewHolder.itemView.getLayoutParams() == null){
                    viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if(holder.getItemViewType() == 0) {
                    DAccountModel accountModel = (DAccountModel) dataList.get(position);
                    AccountSelectorListItemView accountSelectorListItemView = (AccountSelectorListItemView) holder.itemView;
                    accountSelectorListItemView.setModel(accountModel);
                    CheckedTextView checkedView = accountSelectorListItemView.checkedView;
                    // In multi-select mode, accounts in the fixed list are drawn checked and
                    // disabled so they cannot be unticked; other accounts show the model's own
                    // checked flag.
                    if(isMulitSelectMode()){
                        checkedView.setVisibility(View.VISIBLE);
                        if(getAccountFixSelectedList().contains(accountModel.getAccountId())){
                            checkedView.setEnabled(false);
                            checkedView.setChecked(true);
                        }
                        else {
                            checkedView.setEnabled(true);
                            checkedView.setChecked(accountModel.isChecked());
                        }
                    }
                    else{
                        checkedView.setVisibility(View.GONE);
                    }
                    // A row gets a click handler only while its check view is enabled; otherwise
                    // the handler is cleared so a recycled view does not keep the one from its
                    // earlier binding.
                    if(checkedView.isEnabled()) {
                        accountSelectorListItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles from what is drawn, so an unchecked row becomes true.
                                // The flag is also written to the model, so the same state shows
                                // after the row scrolls away and is bound again.
                                boolean isChecked = !checkedView.isChecked();
                                checkedView.setChecked(isChecked);
                                accountSelectorListItemView.getModel().setChecked(isChecked);
                                choose(new SelectorModel(accountSelectorListItemView.getModel()));
                            }
                        });
                    }
                    else {
                        accountSelectorListItemView.setOnClickListener(null);
                    }
                }
            }
            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object item = dataList.get(position);
                if(item instanceof DAccountModel) {
                    return 0;
                } else {
                    // Any item that is not a DAccountModel gets a type that onCreateViewHolder
                    // does not handle.
                    return Integer.MIN_VALUE;
                }
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 53));
    }

    protected void loadData(String keyword) {
        // Cancels a query still running, so its rows cannot be appended to the list after it has
        // been cleared for the new keyword.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // The list is cleared at once and the adapter is told straight away; the new rows are
        // shown on completion.
        dataList.clear();
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        Observable
                .defer(new Callable<ObservableSource<DAccountModel>>() {
                    @Override
                    public ObservableSource<DAccountModel> call() throws Exception {
                        Where<DAccountModel> where = getAccountQuery(keyword);
                        return Observable.fromIterable(where.queryList());
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DAccountModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the handle so the next loadData call can cancel this query.
                        subscription = d;
                    }

                    @Override
                    public void onNext(DAccountModel accountModel) {
                        dataList.add(accountModel);
                        // Each account has its checked state set by the base class before the list
                        // is redrawn.
                        setDataListChecked(accountModel);
                    }
                    @Override
                    public void onError(Throwable e) {
                        // An error only prints the trace; onComplete does not run, so no redraw
                        // follows.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

}
