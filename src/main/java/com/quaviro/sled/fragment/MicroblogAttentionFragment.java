/*
 * Lists the accounts that a blog account follows, paged through TopPagingLoader, and swaps between
 * the list and a status view for loading, empty and failed states. The account and account type
 * come from the intent; the loader requests pages from BlogServiceV1, turns JSON arrays into
 * BlogAccountModel lists, and fills the adapter. Loader callbacks post codes to mHandler, which
 * sets the visibility of the swipe list and the status view. When the signed-in user views their
 * own account, an add button opens a multi-select contact picker, and accounts chosen there are
 * followed and the list is reloaded. Tapping an item opens that account's card screen.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.adapter.MicroblogAttentionAdapter;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.TopPagingLoader;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本类功能：显示账号的关注列表
 */
public class MicroblogAttentionFragment extends CMBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * 展示数据页面的数据集合
     */
    private List<Object> mData = new ArrayList<>();

    /**
     * 页面上面的"返回按钮"
     */
    private ImageButton backBtn;

    /**
     * 列表页面
     */
    private RecyclerView attentionLv;
    /**
     * Holds resultTv; it is shown in place of the list for the loading, empty and failed states.
     */
    private LinearLayout resultLlyt;
    private LoaderView resultTv;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * UI的title
     */
    private TextView titleTv;

    /**
     * Created in bindListView only if the activity is present; the loader callbacks use it without
     * a null check.
     */
    private MicroblogAttentionAdapter adapter;

    /**
     * The account whose follow list is shown, taken from the "model" extra; its id is sent with
     * every page request.
     */
    private BlogAccountModel curAccountModel;

    /**
     * Id of the signed-in user, or null when no login info is available.
     */
    private String userId = null;

    /**
     * 账号类型
     */
    private Integer accountType = 0;

    /** 加载数据成功*/
    private static final int LOAD_DATA_SUCCESS = 1;
    /** 加载数据失败*/
    private static final int LOAD_DATA_FAIL = 0;
    /** 没有数据*/
    private static final int LOAD_NO_DATA = 2;

    /**
     * Posted when a first-page load starts.
     */
    private static final int LOADING_FIRST_PAGE_DATA = 3;

    /**
     * Switches between the swipe list and the status view for each load code posted by the loader
     * callbacks.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_FAIL:
                    swipeRefreshLayout.setVisibility(View.GONE);
                    resultLlyt.setVisibility(View.VISIBLE);
                    resultTv.setStatus(LoaderView.Status.RELOAD);
                    break;
                case LOAD_DATA_SUCCESS:
                    // Only changes visibility if needed, since this code is posted on every
                    // successful page and when a later page starts loading.
                    if (swipeRefreshLayout.getVisibility() != View.VISIBLE)
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    if (resultLlyt.getVisibility() != View.GONE)
                        resultLlyt.setVisibility(View.GONE);
                    break;
                case LOAD_NO_DATA:
                    swipeRefreshLayout.setVisibility(View.GONE);
                    resultLlyt.setVisibility(View.VISIBLE);
                    resultTv.setStatus(LoaderView.Status.EMPTY);
                    break;
                case LOADING_FIRST_PAGE_DATA:
                    // With the list hidden, e.g. on first open, the status view shows loading;
                    // with the list shown, the swipe spinner is used instead.
                    if (swipeRefreshLayout.getVisibility() == View.GONE) {
                        resultLlyt.setVisibility(View.VISIBLE);
                        resultTv.setStatus(LoaderView.Status.LOADING);
                    } else if (!swipeRefreshLayout.isRefreshing()) {
                        // If that load posts this code again, refreshing is already true, so it is
                        // not started again.
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                // LOADING_FIRST_PAGE_DATA runs on into default, which only breaks.
                default:
                    break;
            }
        }
    };

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_microblog_attention_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //获取用户当前账号的信息
        curAccountModel = (BlogAccountModel) getIntent().getSerializableExtra("model");
        // -1 when the extra is missing, which matches none of the type branches in the add
        // handler.
        accountType = getIntent().getIntExtra("accountType", -1);
        initAddMoreView();
        bindListView();
        //获取到关注的数据
        getAttentionDataThread();
    }

    /**
     * 初始化添加界面
     */
    private void initAddMoreView() {

        //判断一下是否是自己的微博列表
        ImageView addMoreView = (ImageView) findViewById(R.id.iv_add_more_view_blog_attention);
        // The add button works only on the signed-in user's own account and is hidden otherwise.
        if (curAccountModel != null && ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(curAccountModel.getAccountId())) {
            addMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> ids = new ArrayList<String>();
                    IContactApi.SelectorParamContext context = new IContactApi.SelectorParamContext();

                    if (adapter != null) {
                        // Ids already shown in the list are passed as fixed selections, so they
                        // appear selected in the picker.
                        ids = adapter.getIds();
                    }
                    // Selector data type per account type: user 1, organization 4, account 8; any
                    // other type stays 0 and sets no fixed list.
                    int type = 0;
                    if (accountType == MicroblogAttentionMainFragment.TYPE_USER) {
                        type = 1;
                        context.setUserFixSelectedList(ids);
                    } else if (accountType == MicroblogAttentionMainFragment.TYPE_ORG) {
                        type = 4;
                        context.setOrganizationFixSelectedList(ids);

                    } else if (accountType == MicroblogAttentionMainFragment.TYPE_ACCOUNT) {
                        context.setAccountFixSelectedList(ids);
                        type = 8;
                    }
                    context.setDataType(type);
                    context.setCheckVisible(true);
                    ArrayList<String> userIgnoreList = new ArrayList<String>();
                    // The signed-in user is left out of the choices.
                    userIgnoreList.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                    context.setUserIgnoreList(userIgnoreList);
                    context.setHasLatelyChatConversation(false);
                    context.setTitle(UITools.getLocaleTextResource(R.string.addition_attention));


                    Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(getContext(), context, new IContactApi.OnMulitSelectedListener() {
                        @Override
                        public boolean onSelected(Activity activity, IContactApi.MulitSelectedResultContext selectedResultContext) {
                            // Follows every selected entry, then shows the spinner and reloads the
                            // first page so the new follows appear.
                            MicroblogAttentionMainFragment.doAttent(getContext(), selectedResultContext.getAllList(), new Method.Action1<Boolean>() {
                                @Override
                                public void invoke(Boolean param) {
                                    swipeRefreshLayout.setRefreshing(true);
                                    onRefresh();
                                }
                            });
                            return false;
                        }
                    });
                    startActivity(intent);
                }
            });
        } else {
            addMoreView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化页面上面的view
     */
    @Override
    protected void initViews() {
        super.initViews();
        //返回按钮
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        //列表的数据
        attentionLv = (RecyclerView) findViewById(R.id.attention_lv);
        // Vertical list, not reversed.
        attentionLv.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));
        resultLlyt = (LinearLayout) findViewById(R.id.result_llyt);
        resultTv = (LoaderView) findViewById(R.id.loader_view_microblog_attention);

        titleTv = (TextView) findViewById(R.id.head_bar_title_view);
        //页面的名称
        String title = getIntent().getStringExtra("title");
        // Title comes from the "title" extra.
        titleTv.setText(title);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl_blog_attention);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backBtn.setOnClickListener(this);

        resultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the failed state reloads on tap; taps while loading or empty do nothing.
                if (resultTv.getStatus() != LoaderView.Status.RELOAD)
                    return;
                topPagingLoader.loadFirstPage();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Page loader for the list. Each load starts with onLoadFirstPage or onLoadNextPage, requests
     * the page from createObservable, converts it in flatMapDataResult, and reports through
     * onNext, onError and onCompleted. mStartNum holds the next request number and mPageSize the
     * page size.
     */
    TopPagingLoader topPagingLoader = new TopPagingLoader() {
        @Override
        protected void onLoadFirstPage() {
            // Pages of up to 500 entries, starting again from request 1.
            mPageSize = 500;
            mStartNum = 1;
            mHandler.sendEmptyMessage(LOADING_FIRST_PAGE_DATA);

        }

        @Override
        protected void onLoadNextPage() {
            // Keeps the list visible and shows the loading footer while the next page is fetched.
            mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
            adapter.getLoaderView().setStatus(LoaderView.Status.LOADING);
        }

        @Override
        protected void onStart() {
            LogPrint.debug("");

        }

        @Override
        protected void onNext(DataResult2<Object> dataResult, int requestNum) {
            // The spinner is stopped on every result before it is checked.
            swipeRefreshLayout.setRefreshing(false);
            LogPrint.debug("");
            //代表页面数据为空
            if(dataResult != null && dataResult.isSuccess() && requestNum == 1
                    && (dataResult.getData() == null || (dataResult.getData() instanceof List && ((List)dataResult.getData()).size() <= 0))) {
                mHandler.sendEmptyMessage(LOAD_NO_DATA);
                return;
            }
            if (dataResult == null || !dataResult.isSuccess()) {
                // A failed first page replaces the list with the failed view; a failed later page
                // only turns the footer into reload, keeping the loaded entries.
                if (requestNum == 1) {
                    mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
                } else {
                    adapter.getLoaderView().setStatus(LoaderView.Status.RELOAD);
                }
                return;
            }
            if (swipeRefreshLayout.getVisibility() != View.VISIBLE)
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            // A first page replaces what is shown, so a refresh does not append duplicates.
            if (requestNum == 1)
                adapter.clearData();
            Object list = dataResult.getData();
            List<BlogAccountModel> newList = new ArrayList<>();
            // Only BlogAccountModel items are kept; data that is not a List, or holds other
            // objects, gives an empty newList.
            if(list instanceof List) {
                List<Object> objList = (List<Object>)list;
                for (Object obj : objList)
                    if(obj instanceof BlogAccountModel)
                        newList.add((BlogAccountModel)obj);
            }

            // 进行数据的遍历显示页面上面的数据
            try {
                // Covers a first page that passed the earlier empty check but kept no
                // BlogAccountModel items after filtering.
                if(requestNum == 1 && newList.size() <= 0) {
                    mHandler.sendEmptyMessage(LOAD_NO_DATA);
                    mStartNum = 0;
                    return;
                }
                // A page with fewer entries than mPageSize is the last: e.g. 120 entries against
                // 500 marks the footer complete, while a full 500 leaves it normal so another page
                // can load.
                if(requestNum == 1 && mPageSize > newList.size())
                    adapter.getLoaderView().setStatus(LoaderView.Status.COMPLETE);  //第一页数据不足一页，说明已经加载完成
                else if(mPageSize > newList.size())   //本页数据不足一页，说明加载完成
                    adapter.getLoaderView().setStatus(LoaderView.Status.COMPLETE);
                else
                    adapter.getLoaderView().setStatus(LoaderView.Status.NORMAL);
                adapter.addData(newList);
                // The next request number follows the one just answered: after request 1 succeeds,
                // mStartNum is 2.
                mStartNum = requestNum + 1;
                mHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onError(Throwable e) {

            // mStartNum stays 1 until a first page succeeds, so an error then shows the failed
            // view; after that it only marks the footer reload and stops the spinner.
            if (mStartNum == 1) {
                mHandler.sendEmptyMessage(LOAD_DATA_FAIL);
            } else {
                adapter.getLoaderView().setStatus(LoaderView.Status.RELOAD);
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onCompleted() {
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        protected Observable createObservable() {
            // The request sends the viewed account's id, the next request number, the page size
            // and the account type.
            return BlogServiceV1.Instance.getAttentionAccounts(curAccountModel.getAccountId(), mStartNum, mPageSize, accountType);
        }

        @Override
        protected DataResult2<Object> flatMapDataResult(Object jsonResponse) {
            // 将JSONArray --> List<BlogAccountModel> --> DataResult2
            if(jsonResponse instanceof DataResult2
                    && ((DataResult2)jsonResponse).getData() instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray)((DataResult2)jsonResponse).getData();
                if(jsonArray != null && jsonArray.length() > 0) {
                    List<BlogAccountModel> blogAccountModels = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BlogAccountModel blogAccountModel = GsonFactory.getGson()
                                    .fromJson(jsonObject.toString(), BlogAccountModel.class);
                            blogAccountModels.add(blogAccountModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ((DataResult2)jsonResponse).setData(blogAccountModels);
                    return (DataResult2)jsonResponse;
                }
            }
            return super.flatMapDataResult(jsonResponse);
        }
    };

    /**
     * 刷新当前页面
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh and the handler both reload from the first page.
        topPagingLoader.loadFirstPage();
    }

    /**
     * 显示页面内容
     */
    private void bindListView() {
        boolean isSelf = false;
        if (ModuleApiManager.getAuthApi().getLoginInfo() != null) {
            userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        }
        // isSelf tells the adapter whether the list belongs to the signed-in user.
        if (userId != null && userId.equals(curAccountModel.getAccountId())) {
            isSelf = true;
        }
        if (getActivity() != null) {
            // The adapter gets mData, the list that onItemClick reads by position.
            adapter = new MicroblogAttentionAdapter(getActivity(), getActivity(), topPagingLoader, mData, isSelf);
            adapter.setOnItemClickListener(this);
            attentionLv.setAdapter(adapter);
        }
    }

    /**
     * 获取页面的数据
     */
    private void getAttentionDataThread() {
        // Empties the shared list before the first page loads.
        mData.clear();
        topPagingLoader.loadFirstPage();
    }

    /**
     * 控件的点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            this.finish();
        }
    }

    /**
     * 列表的item条目的点击
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogCardFragment.class);
        Object obj = mData.get(position);
        if(!(obj instanceof BlogAccountModel))
            return;
        BlogAccountModel model = (BlogAccountModel)obj;
        if(model.getAccountType() == 2)
            return;
        intent.putExtra("model", model);
        intent.putExtra("id", model.getAccountId());
        intent.putExtra("account_type", model.getAccountType());
        intent.putExtra("name", model.getAccountName());
        startActivity(intent);
    }
}
