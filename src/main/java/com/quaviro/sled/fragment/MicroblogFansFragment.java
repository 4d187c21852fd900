/*
 * Lists blog accounts page by page. By default it shows the list returned by getFollowAccounts for
 * the account in the "model" extra. When the "access" extra is "forbidden" or "ignored", it shows
 * the signed-in user's matching list instead. onViewCreated reads the extras, works out isSelf,
 * builds the adapter and asks the TopPagingLoader for page one. The loader picks the request for
 * the current mode and turns each response into BlogAccountModel rows. It then updates the
 * adapter's footer loader view and its own mStartNum, and posts status codes to mHandler, which
 * switches between the list and a full-screen loading, empty or reload view. Tapping a row opens
 * that account's BlogCardFragment.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.adapter.MicroblogFansAdapter;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.TopPagingLoader;
import com.quaviro.sled.view.LoaderView;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description (查看微博粉丝)
 */
public class MicroblogFansFragment extends CMBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 获取数据异常
     */
    private static final int LOAD_DATA_FAIL = 0;

    /**
     * 获取数据成功
     */
    private static final int LOAD_DATA_SUCCESS = 1;

    /**
     * 没有数据
     */
    private static final int LOAD_NO_DATA = 2;

    /**
     * 加载第一页数据
     */
    private static final int LOADING_FIRST_PAGE_DATA = 3;

    private ImageButton backBtn;
    private RecyclerView fansLv;
    private LinearLayout resultLlyt;
    private LoaderView resultTv;
    private TextView titleTv;

    /**
     * This is the signed-in user's id. It stays null when no login info is available, and only
     * initData sets it.
     */
    private String userId = null;

    private BlogAccountModel curAccountModel;
    /**
     * Set for one of the signed-in user's privacy lists, which the screen shows instead of an account's fans: "forbidden"
     * (who cannot see my posts) or "ignored" (whose posts I don't see); see MicroblogApi.makeSetBlogViewPermissionsListFragment.
     */
    private String access;
    /**
     * The backing list is handed to the adapter in bindListView. getFansDataThread clears it
     * before page one, and onItemClick reads rows from it by position.
     */
    private List<Object> mData;
    private MicroblogFansAdapter adapter;
    /**
     * This is true only when no access mode is set and the shown account belongs to the signed-in
     * user. It is passed to the adapter in bindListView.
     */
    boolean isSelf = false;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_microblog_fans_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must not be null for an account's fans: initData and createObservable both read its account id.
        curAccountModel = (BlogAccountModel) getIntent().getSerializableExtra("model");
        // A null access means the default account list rather than a privacy list.
        access = getIntent().getStringExtra("access");
        // The order matters. initData must create mData and set isSelf before bindListView hands
        // both to the adapter. The adapter must exist before the first result arrives, because the
        // loader callbacks call adapter.getLoaderView().
        initData();
        bindListView();
        getFansDataThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backBtn = findViewById(R.id.back_btn);
        fansLv = findViewById(R.id.fans_lv);
        fansLv.setLayoutManager(new LinearLayoutManager(getBaseActivity(), OrientationHelper.VERTICAL, false));
        resultLlyt = findViewById(R.id.result_llyt);
        resultTv = findViewById(R.id.result_tv);
        titleTv = findViewById(R.id.head_bar_title_view);
        String title = getIntent().getStringExtra("title");
        titleTv.setText(title);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backBtn.setOnClickListener(this);
        //所有加载中的状态的View，点击后
        resultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps react only in the RELOAD state, and they restart paging from page one.
                if (resultTv.getStatus() != LoaderView.Status.RELOAD)
                    return;
                topPagingLoader.loadFirstPage();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (ModuleApiManager.getAuthApi().getLoginInfo() != null) {
            userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        }
        // A non-null access forces isSelf to false, even on the user's own account.
        if (access == null && userId != null && userId.equals(curAccountModel.getAccountId())) {
            isSelf = true;
        }

        mData = new ArrayList<>();
    }


    //绑定数据
    private void bindListView() {
        // The adapter is created once, and later calls only refresh it. Nothing is bound while the
        // fragment has no activity.
        if (adapter == null && getActivity() != null) {
            adapter = new MicroblogFansAdapter(getActivity(), getActivity(), topPagingLoader, mData, isSelf);
            adapter.setOnItemClickListener(this);
            fansLv.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //获取粉丝
    private void getFansDataThread() {
        mData.clear();
        topPagingLoader.loadFirstPage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        }
    }


    /**
     * The paging state, mPageSize and mStartNum, lives in TopPagingLoader. Here mStartNum acts as
     * a 1-based page number: onLoadFirstPage sets it to 1, and each non-empty page sets it to the
     * number after the page just loaded.
     */
    TopPagingLoader topPagingLoader = new TopPagingLoader() {
        @Override
        protected void onStart() {
            LogPrint.debug("");
        }

        @Override
        protected Observable createObservable() {
            // The privacy-list calls take (pageSize, startNum), while getFollowAccounts takes
            // (accountId, startNum, pageSize, null). Keep the argument order that matches each
            // call.
            if ("forbidden".equals(access))
                return BlogServiceV1.Instance.getAccountForbidden(mPageSize, mStartNum);
            if ("ignored".equals(access))
                return BlogServiceV1.Instance.getAccountIgnored(mPageSize, mStartNum);
            return BlogServiceV1.Instance.getFollowAccounts(curAccountModel.getAccountId(), mStartNum, mPageSize, null);
        }

        @Override
        protected DataResult2<Object> flatMapDataResult(Object result) {
            // The privacy lists come as BlogAccountModels already.
            if (result instanceof DataResult2 && ((DataResult2) result).getData() instanceof List)
                return (DataResult2<Object>) result;
            // A non-empty JSONArray is parsed element by element with Gson. An element that fails
            // to parse is skipped, so a page can end up with fewer models than the array had. A
            // null or empty array falls through to the base class.
            if (result instanceof DataResult2 && ((DataResult2) result).getData() instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) ((DataResult2) result).getData();
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<BlogAccountModel> userinfoModels = new ArrayList<BlogAccountModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject object = jsonArray.getJSONObject(i);
                            BlogAccountModel blogAccountModel = GsonFactory.getGson().fromJson(object.toString(), BlogAccountModel.class);
                            userinfoModels.add(blogAccountModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    ((DataResult2<Object>) result).setData(userinfoModels);
                    return ((DataResult2<Object>) result);
                }
            }
            return super.flatMapDataResult(result);
        }

        @Override
        protected void onNext(DataResult2<Object> dataResult, final int startNum) {
            LogPrint.debug("");
            // A successful first page whose data is null or an empty list shows the full-screen
            // empty view and stops here.
            if (null != dataResult && dataResult.isSuccess() && startNum == 1 && (dataResult.getData() == null || (dataResult.getData() instanceof List && ((List) dataResult.getData()).size() <= 0))) {
                mHandler.sendEmptyMessage(LOAD_NO_DATA);
                return;
            }
            if (!(dataResult != null && dataResult.isSuccess())) {
                //只有在第一次加载才出现 LoaderView 加载中View
                if (startNum == 1) {
                    mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                } else {
                    // A failure after page one keeps the rows already loaded and switches only the
                    // footer loader to RELOAD.
                    adapter.getLoaderView().setStatus(LoaderView.Status.RELOAD);
                }
                return;
            }
            Object data = dataResult.getData();
            List<BlogAccountModel> accountList = new ArrayList<>();
            if (data instanceof List) {
                List<Object> allList = (List<Object>) data;
                for (Object o : allList) {
                    // Items that are not BlogAccountModel are dropped. If that leaves page one
                    // empty, the empty view is shown below.
                    if (o instanceof BlogAccountModel) {
                        BlogAccountModel blogAccountModel = (BlogAccountModel) o;

                        accountList.add(blogAccountModel);
                    }
                }
            }
            try {
                if (startNum == 1 && accountList.size() <= 0) {
                    //不存在数据，显示没有数据
                    mHandler.sendEmptyMessage(LOAD_NO_DATA);
                    // An empty first page resets the page counter to 0.
                    mStartNum = 0;
                } else {
                    // A page shorter than mPageSize marks the end with COMPLETE, and a full page
                    // leaves NORMAL so more can load. With mPageSize 20, a first page of 20 rows
                    // gives NORMAL and mStartNum 2, and a second page of 7 rows then gives
                    // COMPLETE and mStartNum 3.
                    if (startNum == 1 && mPageSize > accountList.size()) {
                        adapter.getLoaderView().setStatus(LoaderView.Status.COMPLETE);
                    } else if (mPageSize > accountList.size()) {
                        adapter.getLoaderView().setStatus(LoaderView.Status.COMPLETE);
                    } else {
                        adapter.getLoaderView().setStatus(LoaderView.Status.NORMAL);
                    }
                    adapter.addData(accountList);

                    mStartNum = startNum + 1;
                    mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCompleted() {

        }

        @Override
        protected void onError(Throwable t) {
            // mStartNum stays at 1 only until page one succeeds. Errors before that fill the
            // screen with the reload view, and later errors change only the footer.
            if (mStartNum == 1) {
                mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
            } else {
                adapter.getLoaderView().setStatus(LoaderView.Status.RELOAD);
            }
        }

        @Override
        protected void onLoadNextPage() {
            // The footer spinner is shown, and LOAD_DATA_SUCCESS keeps the list visible while the
            // next page loads.
            adapter.getLoaderView().setStatus(LoaderView.Status.LOADING);
            mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
        }

        @Override
        protected void onLoadFirstPage() {
            mStartNum = 1;
            mHandler.sendEmptyMessage(LOADING_FIRST_PAGE_DATA);
        }
    };


    /**
     * 刷新UI 的 Handler
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // LOAD_DATA_FAIL, LOAD_NO_DATA and LOADING_FIRST_PAGE_DATA hide the list and show the
            // result area with RELOAD, EMPTY or LOADING. LOAD_DATA_SUCCESS does the reverse.
            switch (msg.what) {
                case LOAD_DATA_FAIL: {
                    fansLv.setVisibility(View.GONE);
                    resultLlyt.setVisibility(View.VISIBLE);
                    resultTv.setStatus(LoaderView.Status.RELOAD);
                }
                break;
                case LOAD_DATA_SUCCESS: {
                    if (fansLv.getVisibility() != View.VISIBLE) {
                        fansLv.setVisibility(View.VISIBLE);
                    }
                    // The list is visible after the step above, so this check passes and the
                    // result area is hidden.
                    if (fansLv.getVisibility() != View.GONE) {
                        resultLlyt.setVisibility(View.GONE);
                    }
                }
                break;
                case LOAD_NO_DATA: {
                    fansLv.setVisibility(View.GONE);
                    resultLlyt.setVisibility(View.VISIBLE);
                    resultTv.setStatus(LoaderView.Status.EMPTY);
                }
                break;
                //第一页加载中
                case LOADING_FIRST_PAGE_DATA: {
                    fansLv.setVisibility(View.GONE);
                    resultLlyt.setVisibility(View.VISIBLE);
                    resultTv.setStatus(LoaderView.Status.LOADING);
                }
                break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogCardFragment.class);
        Object o = mData.get(position);
        // A position whose item is not a BlogAccountModel opens nothing. Otherwise the card
        // receives the model plus its id, type and name as separate extras.
        if (!(o instanceof BlogAccountModel)) return;
        BlogAccountModel user = (BlogAccountModel) o;
        intent.putExtra("model", user);
        intent.putExtra("id", user.getAccountId());
        intent.putExtra("account_type", user.getAccountType());
        intent.putExtra("name", user.getAccountName());
        startActivity(intent);
    }
}
