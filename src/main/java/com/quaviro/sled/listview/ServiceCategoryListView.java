/*
 * Browses services in three modes sharing one list: service categories, a keyword search, and the
 * services of one chosen category. The current mode lives in currType; each text change, search,
 * category tap or refresh sets it and then calls the inner PageRefreshListView's loadData, whose
 * loadDataing reads currType to choose the query. Categories are cached in categoryList, and
 * reloadData clears that cache and sets reloadService so the next service query first syncs
 * services. bindListView must be called before anything shows, since it installs the adapter and
 * starts the first load.
 */
package com.quaviro.sled.listview;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quaviro.sled.discovery.R;
import com.quaviro.sled.http.DcServiceApi;
import com.quaviro.sled.model.ServiceCategoryModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LogoLoaderView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.RefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ServiceCategoryListItemView;
import com.quaviro.sled.view.ServiceListItemView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.extension.RxHelper;

public class ServiceCategoryListView extends FrameLayout {

    /**
     * Values for currType, which loadDataing switches on.
     */
    public static final int LOAD_TYPE_CATEGORY = 1;
    public static final int LOAD_TYPE_SEARCH = 2;
    public static final int LOAD_TYPE_DETAIL = 4;

    protected LayoutInflater inflater;
    protected PageRefreshListView refreshListView;
    protected ListView listView;
    protected SearchBarView searchBarView;
    /**
     * Cached category rows; null means the next category load fetches from the server.
     */
    protected ArrayList<Object> categoryList;
    protected int currType;

    protected String currCategoryId;
    protected ServiceCategoryModel currCategoryModel;
    /**
     * Set by reloadData so the next search or category-detail load syncs services once before
     * querying.
     */
    protected boolean reloadService = false;
    /**
     * Passed to each service row when it is bound, so set it before rows render.
     */
    protected boolean hideItemButton;

    public ServiceCategoryListView(Context context) {
        super(context);
        initialize();
    }

    public ServiceCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        refreshListView = createListView();

        // -1 is MATCH_PARENT for both width and height.
        this.addView(refreshListView, new LayoutParams(-1, -1));

        listView = new ListView(getContext());
        refreshListView.addListView(listView, new LayoutParams(-1, -1));
        ViewUtil.initListViewStyle(listView);
        //加入搜索框
        View headView = inflater.inflate(R.layout.search_bar_with_button_view, null);
        searchBarView = (SearchBarView) headView.findViewById(R.id.search_bar_view);
        searchBarView.setHint(UITools.getLocaleTextResource(R.string.search_app));
        searchBarView.setSearchBtnViewable(false);
        // The search bar is a list header, so it scrolls with the rows and stays present in every
        // mode.
        listView.addHeaderView(headView);
        searchBarView.setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String s) {
                loadData();
                return true;
            }
        });
        // Every edit reloads, so typing switches between category and search modes as the text
        // becomes blank or non-blank.
        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loadData();
            }
        });
    }

    protected PageRefreshListView createListView(){
        PageRefreshListView pageRefreshListView = new PageRefreshListView(getContext()){
            {
                // Instance initializer: 999 rows per page so each mode loads in one page.
                setPageSize(999);
            }

            @Override
            protected LogoLoaderView generateLoader(){
                LogoLoaderView loaderView = super.generateLoader();
                loaderView.setEmptyView(ServiceCategoryListView.this.generateEmptyView());
                return loaderView;
            }

            @Override
            public void loadData(){
                super.loadData();
                // Reports whether category mode is active and the last opened category;
                // currCategoryModel is not reset when returning to categories.
                if(ServiceCategoryListView.this.onDataChangedListener != null){
                    ServiceCategoryListView.this.onDataChangedListener.onDataChanged(
                            ServiceCategoryListView.this.currType == LOAD_TYPE_CATEGORY,
                            ServiceCategoryListView.this.currCategoryModel);
                }
            }

            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> data;
                switch (ServiceCategoryListView.this.currType){
                    case LOAD_TYPE_SEARCH:
                        String keyword = ServiceCategoryListView.this.searchBarView.getText().toString();
                        data = ServiceCategoryListView.this.loadServiceData(keyword);
                        break;
                    case LOAD_TYPE_DETAIL:
                        data = ServiceCategoryListView.this.loadServiceByCategory();
                        break;
                    case LOAD_TYPE_CATEGORY:
                    // Any unknown currType falls back to the category list.
                    default:
                        data = ServiceCategoryListView.this.loadCategory();
                        break;
                }
                return data;
            }
        };
        // Pull-to-refresh goes through reloadData so caches are dropped, not just the rows
        // redrawn.
        pageRefreshListView.setOnRefreshListioner(new RefreshListView.OnRefreshListioner() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        return pageRefreshListView;
    }

    protected View generateEmptyView(){
        View view = inflate(getContext(), R.layout.service_search_empty_view, null);

        View retryView = view.findViewById(R.id.retry_view);
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry forces a fresh category fetch and a service sync, rather than reusing
                // cached data.
                reloadData();
            }
        });

        return view;
    }

    public void bindListView() {
        // The adapter is an inner class of the refresh list, so it is created with
        // refreshListView.new.
        refreshListView.setAdapter(refreshListView.new BaseAdapter() {
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                View view = null;
                switch (type){
                    case 0:
                        ServiceModel item1 = (ServiceModel) getItem(position);
                        view = ServiceListItemView.getView(getContext(), convertView, item1, hideItemButton);
                        break;
                    case 3://serviceCategory
                        final ServiceCategoryModel model = (ServiceCategoryModel) getItem(position);
                        view = ServiceCategoryListItemView.getView((Activity) getContext(), convertView, model);
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Calls refreshListView.loadData directly: this class's loadData
                                // would recompute currType from the blank keyword and switch back
                                // to category mode.
                                currType = LOAD_TYPE_DETAIL;
                                currCategoryId = model.getAccountCategoryId();
                                currCategoryModel = model;
                                refreshListView.loadData();
                            }
                        });
                        break;
                    default:
                        view = super.getView2(position, convertView, parent);
                }
                return view;
            }

            @Override
            public int getViewTypeCount() {
                // Adds one slot for the category row type 3 on top of the base adapter's types.
                return super.getViewTypeCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                if(getItem(position) instanceof ServiceCategoryModel){
                    return 3;
                }else {
                    return super.getItemViewType(position);
                }
            }
        });
        loadData();
    }

    public void  hideItemButton(boolean hide) {
        hideItemButton = hide;
    }

    public void loadData(){
        String keyword = searchBarView.getText().toString();
        // A blank or whitespace-only keyword means category mode; for example "  " shows
        // categories, while "map" searches.
        if(StringUtil.isNullOrWhiteSpace(keyword)) {currType = LOAD_TYPE_CATEGORY;}
        else {currType = LOAD_TYPE_SEARCH;}
        refreshListView.loadData();
    }

    public void reloadData() {
        reloadService = true;
        // Clearing the cache makes loadCategory fetch again on the next load.
        categoryList = null;
        refreshListView.loadData();
    }

    protected List<Object> loadCategory() throws Exception {
        if(categoryList != null){
            // Returns the cached list itself, not a copy.
            return categoryList;
        }

        try {

            List<ServiceCategoryModel> tmpList = RxHelper.getNextFirstResult(DcServiceApi.Instance.getServiceCategoryList()).getData();
            categoryList = new ArrayList<>();
            categoryList.addAll(tmpList);

            return categoryList;
        } catch (Throwable e) {
            e.printStackTrace();
            // Failures reach the list's loader as an unchecked exception after the stack trace is
            // printed.
            throw new RuntimeException(e);
        }
    }

    protected List<Object> loadServiceData(String key) throws Exception {
        if (reloadService) {
            try {
                // A sync failure is only printed; the search below still runs on whatever services
                // are already stored.
                ModuleApiManager.getDiscoveryApi().syncService();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Cleared even when sync fails, so each reload causes at most one sync attempt.
            reloadService = false;
        }
        return new ArrayList<>(ServiceModel.search(key));
    }

    protected List<Object> loadServiceByCategory() throws Exception {
        if (reloadService) {
            try {
                ModuleApiManager.getDiscoveryApi().syncService();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            reloadService = false;
        }
        // Uses the category id stored when a category row was tapped.
        return new ArrayList<>(ServiceModel.getListByCategory(currCategoryId));
    }

    public boolean onBack(){
        // In search or detail mode, Back clears the keyword and returns to categories, consuming
        // the event; in category mode it returns false so the caller handles Back.
        if(currType != LOAD_TYPE_CATEGORY){
            searchBarView.setText("");
            loadData();
            return true;
        }
        return false;
    }

    protected OnDataChangedListener onDataChangedListener;
    public void setOnDataChangedListener(OnDataChangedListener listener){
        onDataChangedListener = listener;
    }

    /**
     * Callback fired after each load request, including those from refresh and category taps.
     */
    public interface OnDataChangedListener {
        void onDataChanged(boolean isCategory, ServiceCategoryModel model);
    }
}
