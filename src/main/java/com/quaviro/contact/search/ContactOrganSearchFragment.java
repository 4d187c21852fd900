/*
 * Shows a full-screen, paged organization search driven by a search bar. Each text change calls
 * loadData, which cancels any page load in flight, creates a new DModelPager for the keyword, and
 * resets the list to hold only the loaderView. When the RecyclerView binds that loader row,
 * loadMore fetches the next page on the io scheduler. Back on the main thread it replaces the
 * loader with the page and re-appends the loader until the pager reports completion. dataList,
 * modelPager and subscription are shared by the adapter and both load methods. The loader's
 * NORMAL, LOADING and COMPLETE status decides whether binding it starts a request. initViews must
 * run before onViewCreated, because the text watcher and loadData use the views and adapter
 * created there.
 */
package com.quaviro.contact.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DOrganViewHolder;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.ContactOrganizationMainFragment;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactOrganSearchFragment extends CMBaseFragment {
    protected View backView;
    protected RecyclerView recyclerView;
    /**
     * Anonymous adapter created in initRecyclerView; loadData and loadMore call
     * notifyDataSetChanged on it, so it must exist before the first text change.
     */
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Recreated by loadData for every keyword; loadMore pages through whichever pager is current.
     */
    protected DModelPager modelPager;
    /**
     * Created in code rather than from the layout; the same instance is both the footer view and
     * the marker object stored in dataList.
     */
    protected LoaderView loaderView;

    private TextView errorView;

    protected SearchBarView searchBarView;
    /**
     * Holds DOrganizationModel entries plus at most one loaderView, always as the last entry.
     */
    protected List<Object> dataList = new ArrayList<>();
    /**
     * The single page request in flight; loadData and loadMore both dispose it before starting, so
     * a page for an old keyword is not appended to a new keyword's list.
     */
    protected Disposable subscription;
    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_organ_search_fragment, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);

        loaderView = new LoaderView(getContext());
        errorView = (TextView) findViewById(R.id.errorView);
        showContentView();
    }

    private void showErrorView() {
        // Clearing also drops the loaderView entry, so no further page loads are triggered after
        // an empty result.
        dataList.clear();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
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
                // Every edit restarts the search from the first page with the new text.
                loadData(s.toString());
            }
        });
        searchBarView.getTextboxView().requestFocus();
        String searchValue = getIntent().getStringExtra("searchValue");
        // The keyword arrives from ContactOrganSearchAdapter's more row and is inserted into the
        // text box only when it is non-empty.
        if(!TextUtils.isEmpty(searchValue))
            ViewUtil.insertText(searchBarView.getTextboxView(), searchValue);
    }

    protected void initRecyclerView() {
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // View type 1 is the loader row; any other type builds an organization row that
                // opens ContactOrganizationMainFragment with the bound model.
                if(viewType != 1) {
                    final DOrganViewHolder organViewHolder = new DOrganViewHolder(getContext());
                    viewHolder = organViewHolder;
                    organViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = NormalFragmentActivity.makeIntent(organViewHolder.itemView.getContext(), ContactOrganizationMainFragment.class);
                            intent.putExtra("model", organViewHolder.getModel());
                            organViewHolder.itemView.getContext().startActivity(intent);
                        }
                    });
                } else {
                    // Wraps the shared loaderView instance rather than inflating a new view.
                    viewHolder = new RecyclerView.ViewHolder(loaderView) {};
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                if(viewHolder.itemView == loaderView){
                    // binding the loader row triggers loading of the next page
                    if(loaderView.getStatus() == LoaderView.Status.NORMAL) {
                        loadMore();
                    }
                } else if (viewHolder instanceof DOrganViewHolder) {
                    DOrganViewHolder model = (DOrganViewHolder)viewHolder;
                    // The position indexes dataList directly because getItemCount returns its
                    // size.
                    DOrganizationModel organModel = (DOrganizationModel) dataList.get(position);
                    model.setModel(organModel);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object data = dataList.get(position);
                if(data == loaderView)
                    return 1;
                return 0;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int index = layoutManager.findLastCompletelyVisibleItemPosition();
                    int count = layoutManager.getItemCount();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
    }

    public void loadData(String keyword) {
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // Uses the same default query as ContactOrganSearchAdapter's preview, so the full list
        // starts with the rows the preview showed.
        modelPager = new DModelPager<DOrganizationModel>(DOrganizationModel.getDefaultQuery(keyword));
        // Reset to NORMAL so the first bind of the loader row triggers loadMore for the first
        // page.
        loaderView.setStatus(LoaderView.Status.NORMAL);
        dataList.clear();
        dataList.add(loaderView);
        showContentView();
        // Only the loader row is shown now; the first page loads when the RecyclerView binds that
        // row.
        adapter.notifyDataSetChanged();
    }

    public void loadMore() {
        loaderView.setStatus(LoaderView.Status.LOADING);
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        Observable.defer(new Callable<ObservableSource<List<DOrganizationModel>>>() {
            @Override
            public ObservableSource<List<DOrganizationModel>> call() throws Exception {
                // Runs on an io thread and returns the pager's next page; modelPager is read when
                // this body runs, not when loadMore was called.
                List<DOrganizationModel> data = modelPager.load();
                return Observable.just(data);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<DOrganizationModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored so a later loadData or loadMore can cancel this request.
                subscription = d;
            }

            @Override
            public void onNext(List<DOrganizationModel> organizationModels) {
                // The loader is removed before the page is appended, and re-added below, so it
                // stays the last entry.
                dataList.remove(loaderView);
                dataList.addAll(organizationModels);
                // Example: a keyword with no matches yields an empty first page and a completed
                // pager, so showErrorView clears the list and shows the "no related content" text.
                if(modelPager.isCompleted() && dataList.isEmpty()){
                    showErrorView();
                }
                if(!dataList.isEmpty()){
                    showContentView();
                }
                // Example: if the pager is not complete after a first page of 20 rows, the list
                // becomes 20 organizations plus the loader, and binding that loader at the end of
                // the scroll loads page two.
                if(modelPager.isCompleted()) {
                    loaderView.setStatus(LoaderView.Status.COMPLETE);
                } else {
                    loaderView.setStatus(LoaderView.Status.NORMAL);
                    dataList.add(loaderView);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed; the loader stays LOADING, so paging for this keyword
                // stops until the text changes and loadData resets it.
                e.printStackTrace();
            }

            @Override
            public void onComplete() { }
        });
    }
}
