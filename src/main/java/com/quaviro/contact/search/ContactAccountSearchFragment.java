/*
 * Searches accounts by keyword and shows them in a paged list whose last row is a loader view.
 * Each text change in the search bar calls loadData, which swaps in a new DModelPager for the
 * keyword and leaves the list holding only the loader. Binding that loader row while its status is
 * NORMAL calls loadMore, which reads the next page on an io thread and appends it on the main
 * thread. Both calls share the subscription field and dispose it before starting anything new, so
 * at most one page load runs at a time. A searchValue intent extra prefills the keyword.
 */
package com.quaviro.contact.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DAccountViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactAccountSearchFragment extends CMBaseFragment {

    protected View backView;
    protected RecyclerView recyclerView;

    /**
     * Holds the in-flight page load; loadData and loadMore dispose it first so a late result for
     * an old keyword or page is not appended.
     */
    protected Disposable subscription;
    private TextView errorView;

    /**
     * Replaced on every loadData, so loadMore always reads pages for the latest keyword.
     */
    protected DModelPager modelPager;
    protected LoaderView loaderView;
    /**
     * Account models followed by at most one entry that is the loaderView itself; the adapter
     * tells the two apart by identity.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected SearchBarView searchBarView;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_account_search_fragment, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        // Created in code rather than found in the layout because it is put into dataList and
        // shown as a list row.
        loaderView = new LoaderView(getContext());
        errorView = (TextView) findViewById(R.id.errorView);
        // Must follow the errorView lookup, since showContentView touches errorView.
        showContentView();
    }

    private void showErrorView(){
        // Empties the list so stale rows are not left behind the error text.
        dataList.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        errorView.setText(UITools.getLocaleTextResource(R.string.no_related_content));
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContentView(){
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before the watcher is added, because loadData calls
        // adapter.notifyDataSetChanged on the first text change.
        initRecyclerView();
        searchBarView.setHint(getString2(R.string.input_search_keyword_please));
        searchBarView.getTextboxView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every edit, including clearing the box, so each keystroke restarts the
                // search from the first page with the full current text.
                loadData(s.toString());
            }
        });
        searchBarView.getTextboxView().requestFocus();
        // An empty or missing extra leaves the box blank and starts no search here.
        String searchValue = getIntent().getStringExtra("searchValue");
        if (TextUtils.isEmpty(searchValue) == false){
            // Done after the watcher is registered, so if the insert changes the text, the
            // prefilled keyword reaches loadData like typed input.
            ViewUtil.insertText(searchBarView.getTextboxView(), searchValue);
        }
    }



    protected void initRecyclerView(){
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder;
                // Type 1 marks the loader row (see getItemViewType); every other type becomes an
                // account row.
                switch (viewType){
                    default:
                        final DAccountViewHolder accountViewHolder = new DAccountViewHolder(getContext());
                        viewHolder = accountViewHolder;
                        accountViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the model bound at click time, because holders are reused
                                // for different positions.
                                DAccountModel model = accountViewHolder.getModel();
                                ModuleApiManager.getMsgCenterApi()
                                        .goToActivityChat(getActivity(),
                                                null,
                                                model.getAccountId(),
                                                model.getName(),
                                                5);
                            }
                        });
                        break;
                    case 1:
                        // The loader view sits in the list as its last item
                        viewHolder = new RecyclerView.ViewHolder(loaderView) {};
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Binding the loader means it has scrolled into view, which pulls the next page;
                // the NORMAL check stops a second request while LOADING or after COMPLETE.
                if (holder.itemView == loaderView){
                    if (loaderView.getStatus() == LoaderView.Status.NORMAL){
                        loadMore();
                    }
                }else if (holder instanceof DAccountViewHolder){
                    DAccountViewHolder accountViewHolder = (DAccountViewHolder) holder;
                    // The cast relies on every non-loader entry in dataList being a DAccountModel.
                    DAccountModel model = (DAccountModel) dataList.get(position);
                    accountViewHolder.setModel(model);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object item = dataList.get(position);
                // Identity check against the single loaderView instance, not equals.
                if (item == loaderView)
                    return 1;
                return 0;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastIndex = llm.findLastCompletelyVisibleItemPosition();
                        int count = llm.getItemCount();
                        break;

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void loadData(final String keyword){
        if (subscription != null && false == subscription.isDisposed()){
            subscription.dispose();
        }
        // Example: typing "ab" then "abc" creates two pagers; the first is dropped along with its
        // subscription, so only "abc" pages are appended.
        modelPager = new DModelPager<>(DAccountModel.geAllQuery(keyword));
        // NORMAL lets the loader row trigger loadMore as soon as it is bound.
        loaderView.setStatus(LoaderView.Status.NORMAL);
        dataList.clear();
        // The list restarts with just the loader row, whose binding fetches the first page.
        dataList.add(loaderView);
        showContentView();
        adapter.notifyDataSetChanged();
    }

    public void loadMore(){
        // Set before the request so a rebind of the loader row while loading does not call
        // loadMore again.
        loaderView.setStatus(LoaderView.Status.LOADING);
        if (subscription != null && false == subscription.isDisposed()){
            subscription.dispose();
        }
        subscription = Observable.defer(new Callable<ObservableSource<DAccountModel>>() {
            @Override
            public ObservableSource<DAccountModel> call() throws Exception {
                // Runs on the io scheduler set below; load returns the next page of whichever
                // pager is current.
                List<DAccountModel> data = modelPager.load();
                return Observable.fromIterable(data);
            }
        })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<List<DAccountModel>, Throwable>() {
                    @Override
                    public void accept(List<DAccountModel> lists, Throwable throwable) throws Exception {
                        // The loader is removed first so new rows land above it and it can be
                        // re-added at the end.
                        dataList.remove(loaderView);
                        dataList.addAll(lists);
                        // Example: a keyword with no matches gives an empty first page and a
                        // completed pager, so the error text replaces the list; a completed pager
                        // after earlier pages keeps the list and only drops the loader.
                        if (modelPager.isCompleted()
                                && dataList.isEmpty()){
                            showErrorView();
                        }
                        if (dataList.isEmpty() == false){
                            showContentView();
                        }
                        // Only an incomplete pager gets the loader back, with status NORMAL, so
                        // reaching the bottom again loads the next page.
                        if (modelPager.isCompleted()){
                            loaderView.setStatus(LoaderView.Status.COMPLETE);
                        }else{
                            loaderView.setStatus(LoaderView.Status.NORMAL);
                            dataList.add(loaderView);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
