/*
 * Base class for paged lists of sign-in records; subclasses supply loadFirstData and loadMoreData,
 * which run on a background thread. The constructor builds the view tree, the search header and
 * the pull-to-refresh handler with the application context. loadData or a pull-to-refresh starts a
 * fresh load, and load runs the handler on a new thread, then applies the result on the UI thread.
 * loadCount acts as a generation number: each fresh load increments it, and results from an older
 * generation are dropped. The adapter shows an optional header, the record rows and a trailing
 * loader row that fetches the next page when it is displayed in NORMAL status.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.model.DSignInModel;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.RefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.SignInItemView;
import com.quaviro.sled.view.SignInLoaderView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class SignInListFragment extends Fragment {
    /**
     * A page with fewer rows than this is treated as the last one: status becomes END and the
     * loader row is left out.
     */
    protected static final int END_MIN_LIST_PAGE_SIZE = 5;
    protected static final int LIST_PAGE_SIZE = 25;

    /**
     * Set when loadData is called before the fragment has an activity; onCreateView then runs the
     * deferred load.
     */
    protected boolean autoLoad = false;

    /**
     * Check-in time in milliseconds of the last loaded record; it is cleared on every fresh load
     * and updated after every non-empty page.
     */
    protected Long lastCheckinTime;

    protected List<DSignInModel> signinList;

    /**
     * Inflated once in the constructor, so onCreateView returns the same view every time.
     */
    protected RefreshListView rootView;

    /**
     * Set only by addHeaderView. The search header built in the constructor is a local variable
     * with the same name and is attached through ListView.addHeaderView instead.
     */
    protected View headView;
    protected BGAdapter adapter;
    /**
     * Adapter rows: headView if set, then every record in signinList, then bottomLoader while more
     * pages may exist.
     */
    protected List<Object> dataList;

    /**
     * Generation counter, incremented by loadData and by pull-to-refresh and compared in load.
     */
    protected int loadCount = 0;

    protected ListView listView;
    protected SignInLoaderView bottomLoader;

    protected SearchBarView searchBarView;
    protected View searchButtonView;

    public SignInListFragment(){
        // The application instance is used because no activity is available at construction time.
        LayoutInflater layoutInflater = LayoutInflater.from(CMBaseApplication.Instance);
        rootView = (RefreshListView)layoutInflater.inflate(R.layout.signin_list_fragment, null);
        listView = (ListView)rootView.findViewById(R.id.list_view);

        View headView = layoutInflater.inflate(R.layout.search_bar_with_button_view, null);
        searchBarView = (SearchBarView)headView.findViewById(R.id.search_bar_view);
        searchButtonView = headView.findViewById(R.id.search_button_view);
        listView.addHeaderView(headView);

        rootView.setOnRefreshListioner(new RefreshListView.OnRefreshListioner() {
            @Override
            public void onRefresh() {
                // A refresh increments the generation but keeps the current rows on screen;
                // reinitListviewData in the result makes the UI-thread step rebuild the adapter
                // just before the new first page is shown.
                loadCount ++;
                load(new Method.FuncE<LoadHandlerResult>() {
                    @Override
                    public LoadHandlerResult invoke() throws Exception {
                        try {
                            lastCheckinTime = null;

                            signinList = new ArrayList<>();
                            LoadHandlerResult result = new LoadHandlerResult();
                            result.reinitListviewData = true;
                            result.data = onLoadFirstData();
                            return result;
                        }catch (Exception e){
                            e.printStackTrace();
                            throw e;
                        } finally {
                            // The indicator is stopped in finally, so it ends whether the handler
                            // returns or throws; this is skipped once the fragment is detached.
                            if(getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootView.onRefreshComplete();
                                    }
                                });
                        }

                    }
                });

                bottomLoader.loadingView.setVisibility(View.INVISIBLE);
            }
        });
        ViewUtil.initListViewStyle(listView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(autoLoad)
            loadData();
        return rootView;
    }

    public void addHeaderView(View v, Object data, boolean isSelectable){
        headView = v;
    }

    public void loadData(){
        // Before attach, the request is remembered and onCreateView calls loadData again.
        if(getActivity() == null){
            autoLoad = true;
            return;
        }

        lastCheckinTime = null;
        loadCount ++;

        // Stops any refresh indicator and installs an empty adapter before the first page is
        // fetched.
        rootView.onRefreshComplete();
        reinitListviewData();
        load(new Method.FuncE<LoadHandlerResult>() {
            @Override
            public LoadHandlerResult invoke() throws Exception {
                LoadHandlerResult result = new LoadHandlerResult();
                result.data = onLoadFirstData();
                return result;
            }
        });
    }

    protected SignInItemView createItemView(){
        SignInItemView itemView = new SignInItemView(getActivity());
        // Each row view is tagged with the fragment that owns it.
        itemView.setTag(SignInListFragment.this);
        return itemView;
    }

    protected void setItemView(SignInItemView listItemView, final DSignInModel model){
        listItemView.setModel(model);
        listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), SignInDetailFragment.class);
                intent.putExtra("model", model);
                startActivity(intent);
                // Logs an analytics event carrying the record's check-in id and address.
                EventLogHelper.onEvent(Event.ModuleCategory.SignIn, "签到", "查看签到", "签到列表", model.getCheckinInfoId(), model.getAddress());
            }
        });
    }

    protected void loadMore(){
        load(new Method.FuncE<LoadHandlerResult>() {
            @Override
            public LoadHandlerResult invoke() throws Exception {
                LoadHandlerResult result = new LoadHandlerResult();
                result.data = onLoadMoreData();
                return result;
            }
        });
    }

    /**
     * Replaces both lists, the loader row and the adapter, discarding earlier rows. The adapter
     * captures this particular dataList instance, so load later changes that same list in place.
     */
    protected void reinitListviewData(){
        signinList = new ArrayList<>();
        dataList = new ArrayList<>();
        bottomLoader = new SignInLoaderView(getActivity());
        bottomLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomLoader.getStatus() == LoaderView.Status.RELOAD){
                    loadMore();
                }
            }
        });

        if(headView != null)
            dataList.add(headView);
        dataList.addAll(signinList);

        dataList.add(bottomLoader);
        final List<Object> finalDataList = dataList;

        listView.setAdapter(adapter = new BGAdapter() {
            @Override
            public int getCount() {
                return finalDataList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                // Matches the three row types returned by getItemViewType.
                return 3;
            }

            // 2 = header, 1 = bottom loader, 0 = sign-in item
            @Override
            public int getItemViewType(int position) {
                Object obj = finalDataList.get(position);
                // Header and loader rows are matched by identity, and every other element is a
                // DSignInModel.
                if(obj == headView)
                    return 2;
                else if(obj == bottomLoader)
                    return 1;
                return 0;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                switch (type){
                    case 2: {
                        return headView;
                    }
                    case 1: {
                        // Displaying the loader row in NORMAL status starts the next page. Because
                        // load sets LOADING at once, repeated getView calls for this row do not
                        // start a second fetch.
                        if(bottomLoader.getStatus() == LoaderView.Status.NORMAL)
                            loadMore();
                        return bottomLoader;
                    }
                    default: {
                        View view;
                        // Only type-0 rows reach this branch, so a recycled convertView is always
                        // a SignInItemView.
                        if (convertView == null)
                            view = createItemView();
                        else
                            view = convertView;

                        DSignInModel model = (DSignInModel) finalDataList.get(position);
                        SignInItemView listItemView = (SignInItemView)view;
                        setItemView(listItemView, model);
                        return listItemView;
                    }
                }
            }
        });
    }

    protected List<DSignInModel> onLoadFirstData() throws Exception{
        return loadFirstData();
    }

    protected List<DSignInModel> onLoadMoreData() throws Exception{
        return loadMoreData();
    }

    protected abstract List<DSignInModel> loadFirstData() throws Exception;
    protected abstract List<DSignInModel> loadMoreData() throws Exception;

    protected void load(final Method.FuncE<LoadHandlerResult> loadHandler){
        // LOADING is set on the calling thread before the worker thread starts.
        bottomLoader.setStatus(LoaderView.Status.LOADING);

        // Snapshot read on the calling thread; compared after the load finishes.
        final int iNow = loadCount;
        new Thread(){
            @Override
            public void run() {
                final OObject<LoadHandlerResult> moreData = new OObject<>();
                try {
                    // If the handler throws, moreData stays empty, and that shows as RELOAD;
                    // tapping the loader then calls loadMore.
                    moreData.set(loadHandler.invoke());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Results are dropped if a newer loadData() started meanwhile
                if(getActivity() != null && iNow == loadCount) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadHandlerResult result = moreData.get();
                            if (result == null) {
                                bottomLoader.setStatus(LoaderView.Status.RELOAD);
                            } else {
                                List<DSignInModel> d = result.data;
                                // A refresh result rebuilds the adapter here on the UI thread,
                                // then applies its page to the new lists.
                                if(result.reinitListviewData){
                                    reinitListviewData();
                                }
                                // An empty page shows EMPTY when no records are loaded at all;
                                // otherwise it shows END and removes the loader row.
                                if(d.size() == 0){
                                    if(signinList.size() == 0)
                                        bottomLoader.setStatus(LoaderView.Status.EMPTY);
                                    else {
                                        bottomLoader.setStatus(LoaderView.Status.END);
                                        dataList.remove(bottomLoader);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // For a non-empty page, dataList is rebuilt from the header
                                    // and the accumulated records.
                                    bottomLoader.logoView.setVisibility(View.GONE);
                                    signinList.addAll(d);
                                    dataList.clear();
                                    if(headView != null)
                                        dataList.add(headView);
                                    dataList.addAll(signinList);

                                    // A page of 25 rows keeps the loader row in NORMAL status, so
                                    // showing it loads more; a page of 3 sets END and leaves the
                                    // row out, so no further page is requested.
                                    if (d.size() < END_MIN_LIST_PAGE_SIZE) {
                                        bottomLoader.setStatus(LoaderView.Status.END);
                                    } else {
                                        dataList.add(bottomLoader);
                                        bottomLoader.setStatus(LoaderView.Status.NORMAL);
                                    }
                                    adapter.notifyDataSetChanged();

                                    // Taken from the last record in the accumulated list, that is,
                                    // the end of the newest page.
                                    lastCheckinTime = signinList.get(signinList.size() - 1).getCheckinTime().getTime();
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Carries a page from the worker thread to the UI thread; reinitListviewData is set only by
     * the pull-to-refresh handler.
     */
    protected class LoadHandlerResult {
        boolean reinitListviewData;
        List<DSignInModel> data;
    }

}
