/*
 * Shows the published groups of a friend company in a pull-to-refresh list with a search bar above
 * it, and opens a group card when a row is tapped. The fragment reads a FriendCompanyModel from
 * the "model" intent extra and passes it to the nested list view. It calls loadData at startup, on
 * a search click, and one second after DGroupModel data changes while another activity is current.
 * The list view posts the friend code and the search text to the server and turns each JSON entry
 * into a DGroupModel. Each list scroll or pull also scrolls the search bar layout, so the bar
 * moves with the top of the list.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.FriendCompanyModel;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.GroupListItemView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.google.gson.extension.GsonFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactCompanyGroupFragment extends CMBaseFragment {
    protected View backView;
    protected ViewGroup listLayout;
    protected SearchBarView searchBarView;
    protected CompanyGroupListView listView;
    protected View searchButtonView;
    protected View scrollLaout;
    protected View cardView;
    protected FriendCompanyModel friendCompanyModel;
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The extra must hold a FriendCompanyModel, because initViews hands it to the list and
        // loadDataing reads its friend code on the first load.
        this.friendCompanyModel = (FriendCompanyModel) getIntent().getSerializableExtra("model");
        return inflater.inflate(R.layout.contact_company_group_activity, null);
    }

    /**
     * The reload runs only when this fragment's activity is not the current activity and rootView
     * exists. It is posted 1000 ms later on rootView rather than run at once. The Handler ties
     * onChange to the thread that built the fragment.
     */
    protected ContentObserver dataChangedObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(!CMBaseActivity.currentActivity.equals(getActivity()) && ContactCompanyGroupFragment.this.rootView != null) {
                ContactCompanyGroupFragment.this.rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.loadData();
                    }
                }, 1000);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = ContentProvider.createDUri(DGroupModel.class, null);
        // Passing true for notifyForDescendants means changes to any URI below the DGroupModel URI
        // also call the observer.
        getActivity().getContentResolver().registerContentObserver(uri, true, dataChangedObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onViewCreated, so the observer stops getting changes
        // once the fragment is destroyed.
        getActivity().getContentResolver().unregisterContentObserver(dataChangedObserver);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        listLayout = (ViewGroup) findViewById(R.id.list_layout);
        scrollLaout = findViewById(R.id.scroll_llyt);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        searchButtonView = findViewById(R.id.search_button_view);

        searchBarView.setHint(getString2(R.string.search_for_name_pinyin));

        // Overriding move keeps the search bar in step while the pull-to-refresh gesture shifts
        // the list, which onScroll alone does not report.
        listView = new CompanyGroupListView(getActivity()) {
            @Override
            protected boolean move(float delta, boolean isScroll) {
                boolean moved = super.move(delta, isScroll);
                scrollSearchView();
                return moved;
            }
        };
        listView.setFriendCompanyModel(friendCompanyModel);
        // Index 0 adds the list before the other children of listLayout, so they are drawn over
        // it.
        listLayout.addView(listView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollSearchView();
            }
        });

        listView.loadData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored first because loadDataing reads searchValue and sends it as
                // the "name" parameter.
                listView.setSearchValue(searchBarView.getText().toString());
                listView.loadData();
            }
        });
    }

    // Keeps the search bar scrolled in step with the top of the list
    protected void scrollSearchView(){
        // While row 0 is visible, the layout scrolls by minus the list's top minus the first
        // child's top. For example, a list top of 0 and a first-child top of -20 give scrollTo(0,
        // 20), so the bar rises 20 px with the list. With no children the scroll is left as it is.
        // Once row 0 is off screen, the scroll equals the bar height.
        if(listView.getListView().getFirstVisiblePosition() == 0){
            if(listView.getListView().getChildCount() > 0)
                scrollLaout.scrollTo(0, - listView.getListView().getTop() - listView.getListView().getChildAt(0).getTop());
        }
        else
            scrollLaout.scrollTo(0, searchBarView.getHeight());
    }

    public static class CompanyGroupListView extends PageRefreshListView {
        protected FriendCompanyModel friendCompanyModel;

        public void setFriendCompanyModel(FriendCompanyModel friendCompanyModel) {
            this.friendCompanyModel = friendCompanyModel;
        }

        public void setSearchValue(String searchValue) {
            this.searchValue = searchValue;
        }

        protected String searchValue;

        public CompanyGroupListView(Context context) {
            super(context);
        }

        public CompanyGroupListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CompanyGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected int getPaddingTopDip() {
            return 53;
        }

        @Override
        protected void initialize() {
            super.initialize();
            // loadDataing sends no paging parameters, so this size only affects how
            // PageRefreshListView pages its results.
            setPageSize(999);

            setAdapter(new BaseAdapter() {
                @Override
                public View getView2(int position, View convertView, ViewGroup parent) {
                    // Only view type 0 rows hold a DGroupModel. Every other type is built by the
                    // base adapter.
                    if(getItemViewType(position) == 0) {
                        final DGroupModel model = (DGroupModel) dataList.get(position);
                        View view = GroupListItemView.getView((Activity) getContext(), convertView, model, false);
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the group is stored locally, only its id is passed to the
                                // card. Otherwise the whole server model is passed as the "model"
                                // extra.
                                DGroupModel dbModel = DGroupModel.getById(model.getGroupId());
                                if(dbModel != null){
                                    Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactGroupCardFragment.class);
                                    intent.putExtra("groupId", dbModel.getGroupId());
                                    getContext().startActivity(intent);
                                }
                                else {
                                    Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactGroupCardFragment.class);
                                    intent.putExtra("model", model);
                                    getContext().startActivity(intent);
                                }
                            }
                        });
                        return view;
                    }
                    return super.getView2(position, convertView, parent);
                }

            });
        }

        @Override
        protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
            List<Object> arrayList = new ArrayList<Object>();

            // The search goes out as a POST with a JSON body of friendCode and name. A null
            // searchValue is passed to put as it stands.
            String url = "odata/getPublishedGroupOfFriendByName?$format=json";
            JSONObject params = new JSONObject();
            params.put("friendCode", friendCompanyModel.getFriendEntCode());
            params.put("name", searchValue);

            JSONObject result = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, params, null);
            // The reply wraps its payload under a key named after the operation. DataResult splits
            // it into a success flag (isS), the array (getR) and a message (getM).
            DataResult<JSONArray> dataResult = new DataResult<>(result.getString("getPublishedGroupOfFriendByName"));

            if(dataResult.isS()){
                JSONArray jsonArray = dataResult.getR();
                int length = jsonArray.length();
                for(int i= 0; i<  length; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DGroupModel model = GsonFactory.getGson().fromJson(jsonObject.toString(), DGroupModel.class);
                    // The server's lastUpdatedDate is copied into lastUpdatedDateOnServer on each
                    // model.
                    model.setLastUpdatedDateOnServer(model.getLastUpdatedDate());
                    arrayList.add(model);
                }
            }
            else {
                // A failed result becomes a CustomException carrying the server message, which
                // ends the load. An empty array gives an empty list.
                throw new CustomException(dataResult.getM());
            }
            return arrayList;
        }

    }
}
