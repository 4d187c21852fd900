/*
 * Shows a pull-to-refresh list of services from which the user picks one, narrowed by an optional
 * filter and by a name search. The caller hands over the filter and the selection callback through
 * the two static stacks. onCreateView2 pops them, and onDestroy pushes them back when the activity
 * is only changing configuration. The list fetches its data once into allData, and every later
 * load, including each search-text change, reapplies the filter and the search key to that cached
 * list. A search bar above the list scrolls in step with it, tracked through an invisible header
 * of the same view type.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.listitem.DcServiceListItemView;
import com.quaviro.sled.listview.DcServiceListView;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SimpleTextWatcher;
import com.quaviro.sled.view.SearchBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DcServiceSelectorFragment extends CMBaseFragment {

    /**
     * Static, so shared by every selector in the process. A caller pushes a filter before the
     * fragment is created, and the next selector to create its view pops the most recent one, last
     * in first out.
     */
    public static Stack<Method.Func1<ServiceModel, Boolean>> dataFilterFuncStack = new Stack<Method.Func1<ServiceModel, Boolean>>();
    /**
     * Same hand-over as dataFilterFuncStack, for the callback run when a row is tapped. The two
     * stacks are popped independently, so one may be empty while the other is not.
     */
    public static Stack<Method.Action2<BaseActivity, ServiceModel>> onSelectedListenerStack = new Stack<Method.Action2<BaseActivity, ServiceModel>>();
    protected View backView;
    protected TextView titleView;
    protected ViewGroup listLayout;
    protected DcServiceListView refreshListView;

    protected View searchBarLayout;
    protected SearchBarView searchBarView;

    /**
     * Unfiltered result of the first load. Later loads reuse it, so searching does not fetch from
     * the source again.
     */
    protected List<Object> allData;
    protected Method.Func1<ServiceModel, Boolean> dataFilterFunc;
    protected Method.Action2<BaseActivity, ServiceModel> onSelectedListener;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Popping consumes the value, so another selector cannot get it unless onDestroy pushes it
        // back. With an empty stack the field stays null, which means no filtering or no callback.
        if (dataFilterFuncStack.size() > 0) {
            this.dataFilterFunc = dataFilterFuncStack.pop();
        }
        if (onSelectedListenerStack.size() > 0) {
            this.onSelectedListener = onSelectedListenerStack.pop();
        }
        View view = inflater.inflate(R.layout.dc_server_list_activity, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A picker recreated for a rotation takes the same filter and listener again.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            // A field that was never set is pushed as null, and the recreated picker pops that
            // null back.
            dataFilterFuncStack.push(dataFilterFunc);
            onSelectedListenerStack.push(onSelectedListener);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        listLayout = (ViewGroup) findViewById(R.id.list_layout);

        searchBarLayout = findViewById(R.id.search_bar_layout);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        searchBarView.setHint(getString2(R.string.search_for_name));

        refreshListView = new DcServiceListView(getActivity()) {
            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> dataList = null;
                // The first load fetches through the base class and caches the result; later loads
                // skip the fetch.
                if (allData == null) {
                    dataList = allData = super.loadDataing(extraObject);
                } else {
                    dataList = allData;
                }
                if (dataList != null) {
                    // The filter keeps every non-ServiceModel entry and tests only services. For
                    // example, [header, A, B] with a filter that accepts only A gives [header, A].
                    if (dataFilterFunc != null) {
                        List<Object> newDataList = new ArrayList<Object>();
                        for (Object _item : dataList) {
                            if (!(_item instanceof ServiceModel)) {
                                newDataList.add(_item);
                                continue;
                            }
                            ServiceModel item = (ServiceModel) _item;
                            if (dataFilterFunc.invoke(item)) {
                                newDataList.add(item);
                            }
                        }
                        dataList = newDataList;
                    }
                    // The search step reads the live text. Unlike the filter, it drops non-service
                    // entries, and it matches with a case-sensitive substring test on the name:
                    // the key "Mail" matches "Mail Center" but "mail" does not.
                    String searchKey = searchBarView.getText().toString();
                    if (!TextUtils.isEmpty(searchKey)) {
                        List<Object> searchDataList = new ArrayList<Object>();
                        for (Object _item : dataList) {
                            if (!(_item instanceof ServiceModel)) {
                                continue;
                            }
                            ServiceModel item = (ServiceModel) _item;
                            if (item.getName().contains(searchKey)) {
                                searchDataList.add(item);
                            }
                        }
                        dataList = searchDataList;
                    }
                }
                return dataList;
            }

            @Override
            protected boolean move(float dis, boolean click) {
                boolean result = super.move(dis, click);
                scrollSearchView();
                return result;

            }
        };

        // Index 0 places the list first among listLayout's children, so siblings declared in the
        // layout are drawn above it.
        listLayout.addView(refreshListView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBarView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void realChanged(String value) {
                searchData();
            }
        });
        refreshListView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollSearchView();
            }
        });


    }

    protected void setViews() {
        // The "title" intent extra replaces the layout's title only when it is non-empty.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Invisible header that reserves room for the search bar above the list
        SearchBarView tmpView = new SearchBarView(getActivity());
        tmpView.setVisibility(View.INVISIBLE);
        // This placeholder is list row 0, and scrollSearchView reads its offset through
        // getChildAt(0) to move the real bar with it.
        refreshListView.getListView().addHeaderView(tmpView);

        refreshListView.setAdapter(refreshListView.new BaseAdapter() {
            protected int getPaddingLeftDip() {
                return 70;
            }

            public View getView2(final int position, View convertView, ViewGroup paramViewGroup) {
                // Type 0 is a service row; any other type is drawn by the base adapter.
                if (getItemViewType(position) == 0) {
                    final ServiceModel model = (ServiceModel) refreshListView.getDataList().get(position);
                    DcServiceListItemView itemView;
                    // favoriteView is hidden only when a row is created; recycled rows keep that
                    // state because nothing here shows it again.
                    if (convertView == null) {
                        itemView = new DcServiceListItemView(DcServiceSelectorFragment.this.getActivity());
                        itemView.favoriteView.setVisibility(View.GONE);
                    } else
                        itemView = (DcServiceListItemView) convertView;
                    itemView.setModel(model);

                    // The click listener is replaced on every bind, so a recycled row selects the
                    // model at its current position, not the one it was first built for.
                    itemView.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selected(model);
                        }
                    });
                    // Hook that lets subclasses adjust each bound row; it is empty here.
                    DcServiceSelectorFragment.this.getView(itemView);
                    return itemView;
                } else
                    return super.getView2(position, convertView, paramViewGroup);
            }
        });
        // First load: it fills allData and already applies any search text present in the bar.
        refreshListView.loadData();
    }

    protected void getView(DcServiceListItemView itemView) {

    }

    protected void selected(ServiceModel model) {
        // Without a listener a tap does nothing, and the fragment stays open either way.
        if (onSelectedListener != null) {
            onSelectedListener.invoke(getBaseActivity(), model);
        }
    }


    protected void scrollSearchView() {
        // While the header is the first visible item, the bar follows its offset. With the list's
        // top at 0 and the header's top at -40 px, scrollTo(0, 40) lifts the bar by 40 px.
        if (refreshListView.getListView().getFirstVisiblePosition() == 0) {
            if (refreshListView.getListView().getChildCount() > 0) {
                searchBarLayout.scrollTo(0,
                        -refreshListView.getListView().getTop() - refreshListView.getListView().getChildAt(0).getTop());
            }
        } else {
            // Once the header has scrolled out of view, the bar is scrolled up by its full height.
            searchBarLayout.scrollTo(0, searchBarView.getHeight());
        }
    }

    protected void searchData() {
        // Until the first load has cached allData there is nothing to search; that load reads the
        // current text itself.
        if (allData == null) return;
        refreshListView.loadData();
    }
}
