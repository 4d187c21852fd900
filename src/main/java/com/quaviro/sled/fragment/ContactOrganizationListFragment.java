/*
 * Shows one organization's members and sub-organizations as a paged ListView. dataList is the one
 * backing list shared by the adapter and the loaders; it mixes user rows, organization rows,
 * String headers, a split marker, a total-count marker and the moreLoaderView footer, and
 * getItemViewType picks each row's kind from its entry. setListAdapter builds the adapter and
 * calls loadData, which resets the list to just the footer and starts loadMore. Each page is
 * loaded off the main thread by LoadUserAndOrgProvider and appended on the main thread. A content
 * observer on user data marks the list stale so that the next resume rebuilds it.
 */
package com.quaviro.sled.fragment;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.business.LoadUserAndOrgProvider;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.view.BGWatermarkView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.OrganizationListItemView;
import com.quaviro.sled.view.SplitLineView;
import com.quaviro.sled.view.TotalCountView;
import com.quaviro.sled.view.UserListItemView;
import com.quaviro.sled.view.UserListItemViewWithDivider;
import com.quaviro.sled.view.ViewUtil;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactOrganizationListFragment extends CMBaseFragment {
    private static final String TAG="ContactOrganizationListFragment";
    private ListView mListView;
    private LoaderView firstLoadView;
    private LoaderView moreLoaderView;
    protected View firstLoadLayout;
    protected BaseAdapter adapter;
    protected LayoutInflater inflater;

    protected View rootView;

    protected boolean hasChanged;

    protected BGWatermarkView watermarkView;

    protected String orgId;

    protected Disposable subscription;
    protected LoadUserAndOrgProvider mLoadProvider;

    /**
     * Read by the adapter and changed by loadData, showReloadView and the loadMore callback, which
     * runs on the main thread.
     */
    protected List<Object> dataList = new ArrayList<>();
    /**
     * Entry whose row gets its last split line hidden in getView; it is compared by identity.
     */
    protected Object lastOrgan;
    /**
     * Set once by init; together with view creation it decides when setListAdapter first runs.
     */
    protected boolean isInited = false;

    protected boolean isManage = false;

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Marker placed in dataList between a run of users and a run of organizations; getItemViewType
     * matches it by identity to draw a divider row.
     */
    protected Object splitHolder = new Object();

    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.contact_organization_list_fragment_layout, null);
        rootView.bringToFront();
        rootView.setBackgroundColor(0xFFF2F2F2);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mListView = (ListView) findViewById(R.id.lv_contact_organization_list_fragment);
        watermarkView = (BGWatermarkView) findViewById(R.id.watermark_view);
        firstLoadLayout = findViewById(R.id.loader_root_view);
        // Stays hidden until loadData, an empty result or a failed first load shows the
        // full-screen loader.
        firstLoadLayout.setVisibility(View.GONE);

        firstLoadView = (LoaderView) findViewById(R.id.status_view_base_refresh);
        firstLoadView.setBackgroundColor(0x00000000);
        // Tapping the full-screen loader restarts from the first page.
        firstLoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        // Built in code because the same instance is both an entry in dataList and the footer row
        // view returned for that entry.
        moreLoaderView = new LoaderView(getContext());
        moreLoaderView.setBackgroundColor(0x00000000);
        moreLoaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a footer in the RELOAD state, set after a failed page, retries on tap; taps
                // while loading or at the end are ignored.
                if(moreLoaderView.getStatus() != LoaderView.Status.RELOAD)
                    return;
                loadMore();
            }
        });

        ViewUtil.initListViewStyle(mListView);

        // init may run before or after the view exists, so whichever of the two comes second
        // builds the adapter.
        if (isInited) {
            setListAdapter();
        }

        // Any change under the user model's URI, descendants included, only sets hasChanged; the
        // reload waits for onFragmentResume.
        Uri uri = com.activeandroid.content.ContentProvider.createDUri(DUserModel.class, null);
        registerContentObserver(uri, true, dataChangedObserver);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 1 is AbsListView's touch-scroll state, so the keyboard closes as soon as the
                // user starts dragging the list.
                if(scrollState == 1) {
                    InputMethodManager.hideSoftInputFromWindow();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                watermarkView.scroll_XY(0, getScrollY());
            }

            // Estimates the scrolled distance from the first visible row, taking every row to be
            // its height: first position 3, row height 100 and top -40 give 340.
            public int getScrollY(){
                View c = mListView.getChildAt(0);
                if (c == null) {
                    return 0;
                }
                int firstVisiblePosition = mListView.getFirstVisiblePosition();
                int top = c.getTop();
                return -top + firstVisiblePosition * c.getHeight()  ;
            }
        });

        watermarkView.setVisibility(SystemConfigModel.isShowContactWatermark() ? View.VISIBLE : View.INVISIBLE);
    }

    ContentObserver dataChangedObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            hasChanged = true;
        }
    };

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Refreshes once, however many change notifications arrived while the fragment was away.
        if(hasChanged) {
            refresh();
            hasChanged = false;
        }
    }

    public void init() {
        if (isInited)
            return;
        isInited = true;

        if(rootView!=null) {
            setListAdapter();
        }
    }

    /**
     * Replaces the adapter with a new one over the cleared dataList and then loads the first page,
     * so refresh discards every loaded page.
     */
    protected void setListAdapter() {
        dataList.clear();
        mListView.setAdapter(adapter = new BGAdapter() {
            @Override protected int getPaddingLeftDip() {
                return 12;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // For the entry held in lastOrgan, the last SplitLineView found in its row is
                // hidden.
                final Object obj = dataList.get(position);
                View view = super.getView(position, convertView, parent);
                if(lastOrgan == obj) {
                    ArrayList<SplitLineView> finded = ViewUtil.findViewsByType(view, SplitLineView.class);
                    if(finded.size() > 0)
                        finded.get(finded.size() - 1).setVisibility(View.GONE);
                }
                return view;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                switch (getItemViewType(position)){
                    case 0:
                        final DUserModel userModel = (DUserModel) dataList.get(position);
                        // A tap on the row is first offered to onAvatarClickListener; onUserClick
                        // runs only if it returns false.
                        convertView = UserListItemViewWithDivider.getView(getActivity(), convertView, userModel, UserListItemView.POST_DESCRIPTION);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(onAvatarClickListener(userModel))
                                    return;
                                onUserClick(userModel);
                            }
                        });
                        convertView.findViewById(R.id.photo_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(onAvatarClickListener(userModel))
                                    return;
                                ModuleApiManager.getContactApi().startContactUserCardActivity(getContext(), userModel.getUserId());
                            }
                        });
                        break;
                    case 1:
                        final DOrganizationModel organizationModel = (DOrganizationModel) dataList.get(position);
                        convertView = OrganizationListItemView.getView(getActivity(), convertView, organizationModel);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOrganClick(organizationModel);
                            }
                        });
                        convertView.findViewById(R.id.photo_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(onAvatarClickListener(organizationModel))
                                    return;
                                ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getContext(), organizationModel.getOrgId());
                            }
                        });
                        break;
                    case 2:
                        final String headString = (String) dataList.get(position);
                        // view still holds the recycled convertView, so a header row is inflated
                        // only when nothing can be reused.
                        if(view == null) {
                            view = inflater.inflate(R.layout.list_group_head2, null);
                        }
                        TextView textView = (TextView) view.findViewById(R.id.text_view);
                        textView.setText(headString);
                        convertView = view;
                        break;
                    case 3:
                        // The footer row is the shared moreLoaderView; showing it in the NORMAL
                        // state requests the next page, and loadMore switches it to LOADING at
                        // once so repeated getView calls start no further load.
                        convertView = moreLoaderView;
                        if(moreLoaderView.getStatus() == LoaderView.Status.NORMAL)
                            loadMore();
                        break;
                    case 4:
                        if(convertView == null) {
                            convertView = inflater.inflate(R.layout.list_group_split, null);
                        }
                        break;
                    case 5:
                        // A new count view is built on every call; a count of -1 or less keeps it
                        // INVISIBLE, so the row still takes up its space.
                        TotalCountView totalCountView = new TotalCountView(getContext());
                        int userCount = TotalCountView.getUserCount(orgId, dataList);
                        if(userCount <= -1)
                            totalCountView.setVisibility(View.INVISIBLE);
                        else {
                            totalCountView.setUserCount(userCount);
                            totalCountView.setVisibility(View.VISIBLE);
                        }
                        convertView = totalCountView;
                        break;
                }
                return convertView;
            }

            @Override public long getItemId(int position) {
                return position;
            }

            @Override public Object getItem(int position){
                return dataList.get(position);
            }

            // The row type comes from the entry's class, or from identity for the footer and the
            // split marker; the types 0 to 5 match getViewTypeCount.
            @Override public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                if(obj instanceof DUserModel)
                    return 0;
                else if(obj instanceof DOrganizationModel)
                    return 1;
                else if(obj instanceof String)
                    return 2;
                else if(obj == moreLoaderView)
                    return 3;
                else if(obj == splitHolder)
                    return 4;
                else if(obj instanceof TotalCountView.UserTotalCount)
                    return 5;
                return -1;
            }
            @Override public int getViewTypeCount() {
                return 6;
            }
            @Override public int getCount() {
                return dataList.size();
            }
        });
        loadData();
    }

    /**
     * Starts from the first page: makes a new provider for orgId and the manage flag, shows the
     * full-screen loader, and leaves only the footer in dataList so loadMore has it to remove.
     */
    protected void loadData(){
        mLoadProvider = new LoadUserAndOrgProvider(orgId, null, isManage());
        firstLoadLayout.setVisibility(View.VISIBLE);
        firstLoadView.setVisibility(View.VISIBLE);
        firstLoadView.setStatus(LoaderView.Status.LOADING);
        mListView.setVisibility(View.GONE);
        moreLoaderView.setStatus(LoaderView.Status.NORMAL);

        dataList.clear();
        dataList.add(moreLoaderView);
        // The list was hidden just above, so this check leads to loadMore.
        if(mListView.getVisibility() != View.VISIBLE)
            loadMore();
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * Headers, the footer and markers don't count; only user or organization entries do.
     */
    private boolean hasData() {
        if(dataList == null || dataList.isEmpty())
            return false;
        for (Object o : dataList) {
            if (o instanceof DUserModel || o instanceof DOrganizationModel)
                return true;
        }
        return false;
    }

    /**
     * 显示查看更多视图
     */
    protected void showReloadView(){
        // With no rows yet, a failure shows the full-screen reload view; otherwise the loaded rows
        // stay and only the footer becomes a retry button.
        if(!hasData()){
            firstLoadLayout.setVisibility(View.VISIBLE);
            firstLoadView.setStatus(LoaderView.Status.RELOAD);
            mListView.setVisibility(View.GONE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            firstLoadLayout.setVisibility(View.GONE);
            if(!dataList.contains(moreLoaderView))
                dataList.add(moreLoaderView);
            moreLoaderView.setStatus(LoaderView.Status.RELOAD);
            adapter.notifyDataSetChanged();
        }
    }

    protected void loadMore(){
        moreLoaderView.setStatus(LoaderView.Status.LOADING);
        // Cancels a page still in flight so that two pages aren't appended out of order.
        if(subscription != null && !subscription.isDisposed()) subscription.dispose();

        // defer runs the provider's blocking loadData on the io scheduler at subscription time,
        // and the result comes back on the main thread, where dataList and the views are touched.
        Observable.defer(new Callable<ObservableSource<List<Object>>>() {
            @Override
            public ObservableSource<List<Object>> call() throws Exception {
                List<Object> list = mLoadProvider.loadData();
                return Observable.just(list);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<List<Object>>() {
              @Override
              public void onSubscribe(Disposable d) {
                  subscription = d;
              }

              @Override
              public void onNext(List<Object> t) {
                  // The footer is removed before appending and added back at the end only while
                  // more pages remain, so it stays the last row.
                  dataList.remove(moreLoaderView);

                  // If the join crosses from users to organizations or back, e.g. the list ends
                  // with a DUserModel and this page starts with a DOrganizationModel, splitHolder
                  // goes between them.
                  if(!dataList.isEmpty() && !t.isEmpty())
                  {
                      Object lastObj = dataList.get(dataList.size() - 1);
                      Object newObj = t.get(0);
                      if(lastObj instanceof DUserModel && newObj instanceof DOrganizationModel)
                          dataList.add(splitHolder);
                      else if(lastObj instanceof DOrganizationModel && newObj instanceof DUserModel)
                          dataList.add(splitHolder);
                  }

                  dataList.addAll(t);
                  // dataList can be empty here only when nothing was loaded before and this page
                  // is empty too.
                  if(dataList.isEmpty()){
                      firstLoadLayout.setVisibility(View.VISIBLE);
                      firstLoadView.setStatus(LoaderView.Status.EMPTY, getString2(R.string.no_related_content));
                  }else{
                      mListView.setVisibility(View.VISIBLE);
                      firstLoadLayout.setVisibility(View.GONE);
                  }
                  // On the last page a total-count entry is appended if there are any rows, and
                  // the footer is set to END without being added back; otherwise the footer
                  // returns in NORMAL, so showing it fetches the next page.
                  if(mLoadProvider.isComplete()){
                      if( dataList!=null &&dataList.size()>0){
                          dataList.add(new TotalCountView.UserTotalCount(0));
                      }
                      moreLoaderView.setStatus(LoaderView.Status.END) ;
                  }
                  else {
                      dataList.add(moreLoaderView);
                      moreLoaderView.setStatus(LoaderView.Status.NORMAL);
                  }
                  adapter.notifyDataSetChanged();
              }

              @Override
              public void onError(Throwable e) {
                LogPrint.debug(TAG, "onError e:" + e);
                showReloadView();
              }

              @Override
              public void onComplete() {
                LogPrint.debug(TAG, "onCompleted");
              }
          });
    }

    @Override
    public void onDestroy() {
        // Disposing here keeps a pending page from touching the views after the fragment is
        // destroyed.
        if(subscription != null && !subscription.isDisposed()) subscription.dispose();
        super.onDestroy();
    }



    public void refresh() {
        setListAdapter();
    }

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    protected void onUserClick(DUserModel userModel) {
        ModuleApiManager.getContactApi().startContactUserCardActivity(getContext(), userModel.getUserId());
    }

    protected void onOrganClick(DOrganizationModel orgModel) {
        ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getContext(), orgModel.getOrgId());
    }

    /**
     * Hook for subclasses: returning true consumes a user-row tap or an avatar tap, so the default
     * card screen isn't opened.
     */
    protected boolean onAvatarClickListener(BaseModel model) {
        return false;
    }

}
