/*
 * Runs a paged search screen: a search bar, a pull-to-refresh list and an error text. Each search
 * calls initLoad, which resets the presenter and leaves dataList holding only the loaderView.
 * Binding that loader row in a subclass calls loadData. The presenter then calls onDataLoaded or
 * onDataLoadError. Results replace dataList, and the loader row is appended again while more pages
 * remain, so scrolling to it fetches the next page.
 */
package com.quaviro.contact.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.contact.presenter.ContactUserSearchPresenter;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;
import com.hannesdorfmann.mosby.mvp.MvpFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Row creation and binding are delegated to onRealCreateViewHolder and onRealBindViewHolder, which
 * subclasses implement.
 */
public abstract class MvpSearchFragment extends MvpFragment<ContactUserSearchView, ContactUserSearchPresenter> implements ContactUserSearchView, SwipeRefreshLayout.OnRefreshListener {
    protected View backView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected TextView errorView;
    protected LoaderView loaderView;
    protected SearchBarView searchBarView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_user_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super runs first because the code below calls getPresenter() and uses presenter.
        super.onViewCreated(view, savedInstanceState);
        backView = view.findViewById(R.id.back_view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        ViewUtil.initSwipeRefreshLayoutStyle(swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        recyclerView = view.findViewById(R.id.recyclerView);
        errorView = view.findViewById(R.id.errorView);
        searchBarView = view.findViewById(R.id.search_bar_view);
        // The adapter only compares rows against loaderView when it reads dataList. dataList stays
        // empty until initLoad, so creating loaderView after the adapter is fine.
        initRecyclerView();
        loaderView = new LoaderView(getContext());
        loaderView.reloadView.setText(UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));
        loaderView.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload view shows after a failed page load while results exist. Clicking it
                // retries that page without clearing what is shown.
                loadData();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);

        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        this.searchBarView.setHint(getPresenter().getSearchHintText());
        this.searchBarView.setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String searchWord) {
                // searchValue decides which empty-result text onDataLoaded shows. initLoad itself
                // searches with the search box text.
                searchValue = searchWord;
                initLoad();
                return true;
            }
        });

        // The error text doubles as a retry button that restarts the search from the first page.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLoad();
            }
        });
        // If the caller passes a search word, it is put in the search box and searched at once.
        // Otherwise pull-to-refresh stays off until a load finishes.
        searchValue = getActivity().getIntent().getStringExtra("searchValue");
        if (!TextUtils.isEmpty(searchValue)) {
            ViewUtil.insertText(searchBarView.getTextboxView(), searchValue);
            initLoad();
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected void initRecyclerView() {
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return onRealCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                MvpSearchFragment.this.onRealBindViewHolder(holder, position);
            }


            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Rows are matched to the loader by identity, so only the single loaderView
                // instance gets type 1.
                Object object = dataList.get(position);
                if (object == loaderView) {
                    return 1;
                }
                return 0;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
    }

    /**
     * Holds result models plus, at most at the end, the loaderView sentinel. That is why the
     * element type is Object.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected String searchValue;

    @Override
    public void onRefresh() {
        initLoad();
    }

    protected void initLoad() {
        loaderView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // The presenter is reset with the current box text before dataList is cleared, so the next
        // loadData fetches the first page of the new search.
        presenter.initSearch(searchBarView.getText().toString());
        dataList.clear();
        dataList.add(loaderView);
        loaderView.setStatus(LoaderView.Status.NORMAL);
        // Refreshing the adapter binds the lone loader row with NORMAL status, and that binding
        // starts the first fetch.
        adapter.notifyDataSetChanged();
    }

    protected void loadData() {
        loaderView.setVisibility(View.VISIBLE);
        // LOADING must be set before calling the presenter. If the presenter calls back at once,
        // onDataLoaded can set the final status.
        loaderView.setStatus(LoaderView.Status.LOADING);
        presenter.loadData();
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        InputMethodManager.hideSoftInputFromWindow();
    }

    @Override
    public void onDataLoaded(boolean isLoadEnd) {
        dataList.clear();
        // presenter.getData() replaces the whole list rather than being appended. For example, 20
        // results that are not the last page give 21 entries, the last being the loader row.
        dataList.addAll(presenter.getData());
        swipeRefreshLayout.setEnabled(true);
        if (isLoadEnd) {
            loaderView.setStatus(LoaderView.Status.COMPLETE);
            // This check runs only when the presenter reports the end. An empty final result hides
            // the loader, shows the no-data text and turns off pull-to-refresh.
            if (dataList.isEmpty()) {
                swipeRefreshLayout.setEnabled(false);
                errorView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(searchValue)) {
                    errorView.setText(provideSearchNoData());
                } else {
                    errorView.setText(provideNoData());
                }
                loaderView.setVisibility(View.GONE);
            }
        } else {
            loaderView.setStatus(LoaderView.Status.NORMAL);
            // The loader is re-appended with NORMAL status so scrolling it into view loads the
            // following page.
            dataList.add(loaderView);
        }
        onLoadComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoadError(Throwable ex) {
        onLoadComplete();

        String errorMsg = CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));
        // With no network, the formatted exception message is replaced by the network-unavailable
        // text.
        if (!NetworkUtil.checkNetwork(getActivity())) {
            errorMsg = UITools.getLocaleTextResource(R.string.msg_fragment_network_unavailable);
        }
        // With nothing loaded, the failure is shown in the full-screen error text. Otherwise the
        // loaded rows stay, and the loader row switches to its reload state.
        if (presenter.getData().size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(errorMsg);
            loaderView.setVisibility(View.GONE);
        } else {
            loaderView.setStatus(LoaderView.Status.RELOAD);
        }
    }

    protected void onLoadComplete() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void pleaseInputSearchKey() {
        String noSearchWork = UITools.getLocaleTextResource(R.string.input_search_keyword_please);
        BaseApplication.Instance.postToast(noSearchWork, Toast.LENGTH_SHORT);
        // The prompt replaces the list only when the box is empty and nothing is shown except
        // possibly the loader. The single-View check matches that loader row, since results are
        // not Views.
        if (TextUtils.isEmpty(searchBarView.getText().toString()) && (dataList.isEmpty() || (dataList.size() == 1 && dataList.get(0) instanceof View))) {
            loaderView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(noSearchWork);
        }
        // The refresh spinner is stopped even when no prompt is shown, because a pull-to-refresh
        // may have triggered this call.
        onLoadComplete();
    }

}
