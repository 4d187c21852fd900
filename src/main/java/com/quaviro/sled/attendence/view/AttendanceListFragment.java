/*
 * Shows a paged list of attendance check-ins with pull-to-refresh, and leaves the actual fetching
 * to subclasses through loadFirstData and loadMoreData. Every fetch goes through load, which runs
 * its handler on a new thread and then applies the returned page to signinList and dataList on the
 * UI thread. dataList is what the adapter renders: an optional header, the check-ins, and the
 * bottom loader row, whose status drives paging, retry, empty and end states. loadCount serves as
 * a generation number for all entry points, so only the newest first-page request updates the
 * list. loadData must have run reinitListviewData before a refresh or loadMore, because load uses
 * bottomLoader straight away.
 */
package com.quaviro.sled.attendence.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.model.DAttendanceModel;
import com.quaviro.sled.signin.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.AttendanceInItemView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.RefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.SignInLoaderView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AttendanceListFragment extends Fragment {
    /**
     * Minimum page size that keeps paging going: a page with fewer rows than this marks the list
     * as ended.
     */
    protected static final int END_MIN_LIST_PAGE_SIZE = 5;
    protected static final int LIST_PAGE_SIZE = 25;
    /**
     * Check-in time of the last row in signinList after each non-empty page; reset to null
     * whenever a first page is requested.
     */
    protected Long lastCheckinTime;
    protected RefreshListView rootView;
    protected ListView listView;
    protected SearchBarView searchBarView;
    protected View searchButtonView;
    /**
     * All check-ins loaded so far, in order; dataList is rebuilt from it after each non-empty
     * page.
     */
    protected List<DAttendanceModel> signinList;
    /**
     * Rows the adapter renders: headView if set, then the check-ins, then bottomLoader while more
     * can be loaded.
     */
    protected List<Object> dataList;
    protected BGAdapter adapter;
    protected SignInLoaderView bottomLoader;
    protected View headView;
    /**
     * Set when loadData is called before the fragment has an activity, so that onCreateView starts
     * the deferred load.
     */
    protected boolean autoLoad = false;
    /**
     * Generation counter bumped by loadData and by each pull-to-refresh but never by loadMore, so
     * appended pages count as part of the current generation.
     */
    protected int loadCount = 0;

    /**
     * Views are built from the application context in the constructor, so they exist before the
     * fragment is attached and subclasses can wire listeners in their own constructors.
     */
    public AttendanceListFragment(){
        LayoutInflater inflater = LayoutInflater.from(CMBaseApplication.Instance);
        rootView = (RefreshListView) inflater.inflate(R.layout.signin_list_fragment, null);
        listView = (ListView) rootView.findViewById(R.id.list_view);

        // The inflated search bar is kept only through searchBarView and searchButtonView; it is
        // not stored in headView here.
        View headview = inflater.inflate(R.layout.search_bar_with_button_view, null);
        searchBarView = (SearchBarView)headview.findViewById(R.id.search_bar_view);
        searchButtonView = headview.findViewById(R.id.search_button_view);

        // A refresh bumps loadCount, so any load still running is discarded. It also asks load to
        // rebuild the list only once the new data is back, which keeps the old rows visible in the
        // meantime.
        rootView.setOnRefreshListioner(new RefreshListView.OnRefreshListioner() {
            @Override
            public void onRefresh() {// 下拉刷新
                loadCount++;
                load(new Method.FuncE<LoadHandlerResult>() {
                    @Override
                    public LoadHandlerResult invoke() throws Exception {
                        try {
                            // These resets run on the load thread; the visible list is rebuilt
                            // later on the UI thread, because reinitListviewData is set to true.
                            lastCheckinTime = null;
                            signinList = new ArrayList<>();
                            LoadHandlerResult result = new LoadHandlerResult();
                            result.reinitListviewData = true;
                            result.data = onLoadFirstData();
                            return result;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            throw ex;
                        } finally {
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootView.onRefreshComplete();
                                    }
                                });
                            }
                        }
                    }
                });
                // Runs right after load has started and hides the bottom loader's spinner, so only
                // the pull-to-refresh indicator shows progress.
                bottomLoader.loadingView.setVisibility(View.INVISIBLE);
            }
        });
        ViewUtil.initListViewStyle(listView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks up a loadData call that was made before the fragment was attached.
        if(autoLoad)
            loadData();
        return rootView;
    }


    public void addHeaderView(View view, Object object, boolean isSelectable) {
        headView = view;
    }

    /**
     * 加载数据，无论是否已经调用onCreateView
     */
    public void loadData(){
        // Without an activity the loader row cannot be created yet, so the request is deferred to
        // onCreateView.
        if(getActivity() == null){
            autoLoad = true;
            return;
        }
        //一切准备就绪后清空当前的数据
        lastCheckinTime = null;
        // Bumping loadCount makes any in-flight load discard its result. reinitListviewData then
        // clears the list at once, so an empty list with a loading row shows until the first page
        // arrives.
        loadCount++;
        rootView.onRefreshComplete();
        reinitListviewData();
        load(new Method.FuncE<LoadHandlerResult>(){
            @Override
            public LoadHandlerResult invoke() throws Exception {
                LoadHandlerResult result = new LoadHandlerResult();
                result.data = onLoadFirstData();
                return result;
            }
        });
    }
    /**
     * Carries one page from the worker thread to the UI thread; a null result, meaning the handler
     * threw, makes load show RELOAD.
     */
    protected class LoadHandlerResult{
        boolean reinitListviewData;//重新初始化ListView数据，如下拉刷新时值为true
        List<DAttendanceModel> data;
    }
    protected AttendanceInItemView createItemView() {
        AttendanceInItemView view = new AttendanceInItemView(getActivity());
        view.setTag(this);
        return view;
    }

    protected void setItemView(AttendanceInItemView itemView, final DAttendanceModel attendanceModel){
        itemView.setModel(attendanceModel);
        itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
    }
    /**
     * Appends the next page without bumping loadCount, so if a loadData or refresh starts
     * meanwhile, this page is dropped.
     */
    protected void loadMore(){
        load(new Method.FuncE<LoadHandlerResult>(){

            @Override
            public LoadHandlerResult invoke() throws Exception {
                LoadHandlerResult result = new LoadHandlerResult();
                result.data = onLoadMoreData();
                return result;
            }
        });
    }
    /**
     * Replaces the lists, the loader row and the adapter. signinList is empty at this point, so
     * dataList holds only the optional header and the loader. load later refills this same
     * dataList object, which the adapter keeps as finalDataList.
     */
    protected void reinitListviewData() {
        signinList = new ArrayList<>();
        dataList = new ArrayList<>();
        bottomLoader = new SignInLoaderView(getActivity());
        bottomLoader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping retries only after a failed load (RELOAD); taps in any other state do
                // nothing.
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
        adapter = new BGAdapter() {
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
                // There are three row kinds, matched by identity: 0 is a check-in, 1 the bottom
                // loader and 2 the header.
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
                Object item = finalDataList.get(position);
                if(item == headView)
                    return 2;
                else if(item == bottomLoader)
                    return 1;
                else
                    return 0;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                AttendanceInItemView itemView = null;
                switch (type) {
                    case 0:
                        if (convertView == null) {
                            convertView = createItemView();
                        }

                        DAttendanceModel attendanceModel = (DAttendanceModel) finalDataList.get(position);

                        itemView = (AttendanceInItemView) convertView;
                        setItemView(itemView, attendanceModel);
                        break;
                    case 1:
                        // Drawing the loader row is what triggers paging. When it comes into view
                        // in NORMAL state, loadMore starts and load switches it to LOADING, so
                        // later redraws do not start a second request.
                        LoaderView loader = bottomLoader;
                        if(loader.getStatus() == LoaderView.Status.NORMAL){
                            loadMore();
                        }
                        return loader;
                    case 2:
                        return headView;
                }
                return itemView;
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * Hooks that subclasses may override to wrap the abstract fetches; load calls them on its
     * worker thread.
     */
    protected List<DAttendanceModel> onLoadFirstData() throws Exception{
        return loadFirstData();
    }

    protected List<DAttendanceModel> onLoadMoreData() throws Exception{
        return loadMoreData();
    }
    protected abstract List<DAttendanceModel> loadFirstData() throws Exception;
    protected abstract List<DAttendanceModel> loadMoreData() throws Exception;

    /**
     * Runs loadHandler on a new thread and applies its page on the UI thread; exceptions from the
     * handler are printed and become a null result.
     */
    protected void load(final Method.FuncE<LoadHandlerResult> loadHandler){
        bottomLoader.setStatus(LoaderView.Status.LOADING);
        // The counter is read when the load is started; if loadData or a refresh runs again before
        // this load finishes, loadCount no longer matches and the stale result is dropped
        // instead of overwriting the newer list.
        final int iNow = loadCount;
        new Thread() {
            @Override
            public void run() {
                final OObject<LoadHandlerResult> moreData = new OObject<>();
                try {
                    moreData.set(loadHandler.invoke());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // loadCount is checked here and again inside the posted Runnable, since a new load
                // can start between posting and running.
                if(getActivity() != null && iNow == loadCount) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (iNow != loadCount)
                                return;
                            LoadHandlerResult result = moreData.get();
                            if (result == null) {
                                bottomLoader.setStatus(LoaderView.Status.RELOAD);
                                return;
                            }
                            List<DAttendanceModel> datas = result.data;
                            // On a refresh the old rows are dropped only now, on the UI thread,
                            // just before the new page is applied.
                            if(result.reinitListviewData)
                                reinitListviewData();
                            // For example, a refresh that returns nothing leaves the freshly reset
                            // signinList empty and shows EMPTY, while a loadMore that returns
                            // nothing after 50 rows shows END and removes the loader row.
                            if (datas.size() == 0) {//加载后在没有数据
                                if (signinList.size() == 0) {//开始就没有数据
                                    bottomLoader.setStatus(LoaderView.Status.EMPTY);
                                } else {//已经有了数据并到底了
                                    bottomLoader.setStatus(LoaderView.Status.END);
                                    dataList.remove(bottomLoader);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // The loader's logo is hidden once any rows exist.
                                bottomLoader.logoView.setVisibility(View.GONE);
                                signinList.addAll(datas);
                                dataList.clear();
                                if(headView != null)
                                    dataList.add(headView);
                                // dataList is rebuilt rather than appended to, which keeps the
                                // loader last. With END_MIN_LIST_PAGE_SIZE at 5, a page of 4 rows
                                // ends the list and the loader is not re-added. A page of 5 or
                                // more keeps the loader in NORMAL, so drawing it fetches again.
                                dataList.addAll(signinList);
                                // a short page means there is nothing more to load
                                if (datas.size() < END_MIN_LIST_PAGE_SIZE) {
                                    bottomLoader.setStatus(LoaderView.Status.END);
                                } else {
                                    dataList.add(bottomLoader);
                                    bottomLoader.setStatus(LoaderView.Status.NORMAL);
                                }
                                adapter.notifyDataSetChanged();
                                // signinList has at least one row here, because datas was
                                // non-empty and was just appended.
                                lastCheckinTime = signinList.get(signinList.size()-1).getCheckinTime();
                            }
                        }

                    });
                }
            }
        }.start();
    }
}
