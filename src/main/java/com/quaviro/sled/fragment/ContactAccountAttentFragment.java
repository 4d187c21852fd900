/*
 * Shows a pull-to-refresh list of accounts that is filtered as the user types in a search bar.
 * initViews builds an AccountAttentListView subclass. Its loadDataing fetches the full list once
 * into allData, and on every later load it filters that cached list by the search text.
 * loadDataAfter updates the total count and, when a search finds nothing, shows an empty message
 * that names the search text. Text changes call searchData, which reloads only after the first
 * fetch has filled allData. List scrolls and pull drags both call scrollSearchView, so the search
 * bar moves with the list's invisible header row.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.listview.AccountAttentListView;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SimpleTextWatcher;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.TotalCountView;

import java.util.ArrayList;
import java.util.List;

public class ContactAccountAttentFragment extends CMBaseFragment {

    protected View backView;
    protected ViewGroup listLayout;
    protected View searchBarLayout;
    protected SearchBarView searchBarView;

    protected AccountAttentListView refreshListView;

    /**
     * Holds the full result of the first load and stays null until that load returns. It is never
     * reset here, so later loads filter this cache instead of fetching again.
     */
    protected List<Object> allData;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_account_attent_activity, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        listLayout = (ViewGroup)findViewById(R.id.list_layout);

        searchBarLayout = findViewById(R.id.search_bar_layout);
        searchBarView = (SearchBarView)findViewById(R.id.search_bar_view);
        searchBarView.setHint(getString2(R.string.search_for_name_describe));

        refreshListView = new AccountAttentListView(getActivity()) {

            protected void initialize() {
                super.initialize();
            }

            // An invisible SearchBarView is added as the list header so it reserves room at the
            // top of the list for the real search bar. It is added before super.setAdapter so the
            // header is in place when the adapter is attached.
            public void setAdapter(PageRefreshListView.BaseAdapter adapter) {
                SearchBarView tmpView = new SearchBarView(ContactAccountAttentFragment.this.getActivity());
                tmpView.setVisibility(View.INVISIBLE);
                listView.addHeaderView(tmpView);
                super.setAdapter(adapter);
            }

            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> data;
                // The first call fetches from super and caches the result. If super returns null,
                // allData stays null and the next load tries the fetch again.
                if(allData == null) {
                    allData = super.loadDataing(extraObject);
                    data = allData;
                } else {
                    data = allData;
                }
                if(data != null) {
                    // The search text is lowercased, and name and description are lowercased
                    // before comparing. The two pinyin fields are compared as stored. For example,
                    // typing "Li" becomes "li", which matches the name "Lily".
                    String searchValue = searchBarView.getText().toString().toLowerCase();
                    if(!TextUtils.isEmpty(searchValue)) {
                        List<Object> tmpData = new ArrayList<Object>();
                        for(Object modelObj : data) {
                            // Items that are not DAccountModel are dropped from filtered results.
                            // When the search text is empty, the whole list is returned
                            // unfiltered, so such items are kept.
                            if(!(modelObj instanceof DAccountModel))
                                continue;
                            DAccountModel model = (DAccountModel)modelObj;
                            if((model.getName() != null && model.getName().toLowerCase().contains(searchValue))
                                    || (model.getNamePinYin() != null && model.getNamePinYin().contains(searchValue))
                                    || (model.getNamePY() != null && model.getNamePY().contains(searchValue))
                                    || (model.getDescription() != null && model.getDescription().toLowerCase().contains(searchValue))) {
                                tmpData.add(model);
                            }
                        }
                        data = tmpData;
                    }
                }
                return data;
            }

            @Override
            protected void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject) {
                String searchText = ContactAccountAttentFragment.this.searchBarView.getText().toString();
                // The count is handled from the filtered data and the current search text before
                // super's own post-load handling runs.
                TotalCountView.handleAccountCount(data, searchText);
                super.loadDataAfter(data, e, extraObject);
                // When a search returns nothing, the loader's empty status is replaced with a
                // message that includes the search text. With no search text, whatever state super
                // set is kept.
                if(data == null || data.isEmpty()) {
                    if(!TextUtils.isEmpty(searchText)) {
                        loader.setStatus(LoaderView.Status.EMPTY, StringUtil.format(getString2(R.string.no_relate_account), searchBarView.getText().toString()));
                    }
                }
            }

            @Override
            protected boolean move(float deltaY, boolean auto) {
                boolean moved = super.move(deltaY, auto);
                // Pull-to-refresh drags also move the search bar, not only list scrolls reported
                // through onScroll.
                ContactAccountAttentFragment.this.scrollSearchView();
                return moved;
            }
        };
        // Index 0 makes the list the first child of listLayout, so any later children are drawn on
        // top of it.
        listLayout.addView(refreshListView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshListView.loadData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the screen closes.
                InputMethodManager.hideSoftInputFromWindow();
                finish();
            }
        });
        searchBarView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void realChanged(String s) {
                searchData();
            }
        });

        refreshListView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ContactAccountAttentFragment.this.scrollSearchView();
            }
        });
    }

    protected void scrollSearchView() {
        // While the header row is at position 0, the bar is scrolled by the offset of the first
        // child. For example, a list top of 0 and a first child top of -30 gives scrollTo(0, 30),
        // which moves the bar up 30 pixels together with the header.
        if (refreshListView.getListView().getFirstVisiblePosition() == 0) {
            if (refreshListView.getListView().getChildCount() > 0) {
                searchBarLayout.scrollTo(0, -refreshListView.getListView().getTop() - refreshListView.getListView().getChildAt(0).getTop());
            }
        } else {
            // Once the header has scrolled off screen, the bar is scrolled up by its full height
            // so it stays hidden.
            searchBarLayout.scrollTo(0, searchBarView.getHeight());
        }
    }

    protected void searchData() {
        // Typing before the first load finishes is ignored, because that load reads the current
        // search text itself when it filters.
        if(allData == null)
            return;
        refreshListView.setVisibility(View.VISIBLE);
        refreshListView.loadData();
    }
}
