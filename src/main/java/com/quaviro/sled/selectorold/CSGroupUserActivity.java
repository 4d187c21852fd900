/*
 * Lets the user pick members of one chat group, either a single user or several at once, from a
 * paged and searchable list. onCreate takes the selection listener, either the one kept over a
 * configuration change or the top of the static stack. initData then loads the group named in the
 * intent. initViews and initListeners build the list, the search bar and, in multi-select mode,
 * the selected-area fragment. loadData resets paging and installs an adapter whose trailing loader
 * row calls loadMore, which fetches pages from ContactService and inserts section headers. A
 * choice is handed to the listener first and otherwise returned through setResult and finish.
 */
package com.quaviro.sled.selectorold;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.contact.selector.ContactSelectedAreaFragment;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.GroupUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.DataResultFlatMapJust;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.GroupUserSelectorListItemView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CSGroupUserActivity extends CMBaseActivity {

    /**
     * Extra key under which the multi-select result, the whole selectDataList, is put on the
     * result intent.
     */
    public final static String MULIT_SELECT_FLAG = "user";

    /**
     * Shared by every instance: a caller pushes a listener before starting this screen, and each
     * fresh onCreate pops one. A screen that pops nothing has a null listener and only returns an
     * intent result.
     */
    public static Stack<IContactApi.OnSelectedListener> onSelectedListenerStack = new Stack<IContactApi.OnSelectedListener>();
    protected IContactApi.OnSelectedListener onSelectedListener;
    protected DGroupModel groupModel;

    protected SearchBarView searchBarView;
    protected ContactSelectedAreaFragment mSelectedAreaFragment;
    protected ArrayList<SelectorModel> selectDataList = new ArrayList<>();

    protected View backView;
    protected TextView titleView;
    protected ListView listView;
    protected BGAdapter adapter;
    protected LoaderView moreLoaderView;
    protected List<Object> dataList;
    protected Disposable subscription;
    protected ArrayList<String> userIgnoreList;
    /**
     * IDs listed here render checked and disabled, but they are not added to selectDataList unless
     * they also arrive in the selectedList extra.
     */
    protected ArrayList<String> userFixSelectedList;//永远为选中状态
    protected String title;
    protected boolean isOwner;
    protected boolean isAdmin;
    protected View searchBarLayout;
    /**
     * Field initializer, so it runs at construction, before onCreate, and needs the auth API to
     * already hold a login.
     */
    protected String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();

    /**
     * One-based page index; it is reset to 1 by loadData and incremented only after a page
     * arrives.
     */
    protected int page = 1;
    protected int pageSize = 30;
    /**
     * Last section header emitted by loadMore: -1 none yet, 0 owner, 1 admin, 2 other members.
     * Once it reaches 2, header logic stops for the rest of the list.
     */
    protected int groupHeadType = -1;
    protected boolean onlySelfEnterpriseUser = false;//是否只能选择同集团用户
    protected boolean isMulitSelectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a rotation the listener comes back from onRetainCustomNonConfigurationInstance.
        // Preferring it avoids popping a listener that another caller pushed for a different
        // screen.
        Object retainedListener = getLastCustomNonConfigurationInstance();
        if (retainedListener != null) {
            onSelectedListener = (IContactApi.OnSelectedListener) retainedListener;
        } else if(onSelectedListenerStack.size() > 0){
            onSelectedListener = onSelectedListenerStack.pop();
        }
        // initData has already called finish when the group is missing, so the layout is never set
        // in that case.
        if(! initData())return;

        setContentView(R.layout.cs_group_users_activity);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Keeps the popped listener across recreation, because the stack no longer holds it.
        return onSelectedListener;
    }

    protected boolean initData(){
        Intent intent = getIntent();
        String groupId = intent.getStringExtra("groupId");
        onlySelfEnterpriseUser = intent.getBooleanExtra("onlySelfEnterpriseUser", false);
        isMulitSelectMode = intent.getBooleanExtra("isMulitSelectMode", false);
        // A missing groupId or unknown group yields null, which ends the activity with a toast.
        groupModel = DGroupModel.getById(groupId);
        if(groupModel == null){
            Toast.makeText(CMBaseApplication.Instance, R.string.not_found_group, Toast.LENGTH_LONG).show();
            finish();
            return false;
        }
        isOwner = loginUserId.equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginUserId);

        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        // rootView is provided by the base activity.
        listView = (ListView) rootView.findViewById(R.id.list_view);
        searchBarLayout = rootView.findViewById(R.id.search_bar_layout);
        searchBarView = (SearchBarView) rootView.findViewById(R.id.search_bar_view);

        {
            //显示搜索框,占位作用
            SearchBarView tmpView = new SearchBarView(getActivity());
            // The invisible copy has the real search bar's height, so the first rows start below
            // the overlaid bar instead of under it.
            tmpView.setVisibility(View.INVISIBLE);
            listView.addHeaderView(tmpView);
        }

        // The hint is set before initListView so it is already there when the list first loads.
        setSearchBarView();

        initListView();

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // These lists are read here, after initListView installs the adapter. Rows are bound in a
        // later layout pass, so getView2 sees non-null lists.
        userIgnoreList = intent.getStringArrayListExtra("userIgnoreList");
        if(userIgnoreList == null){
            userIgnoreList = new ArrayList<>();
        }
        userFixSelectedList = intent.getStringArrayListExtra("userFixSelectedList");
        if(userFixSelectedList == null){
            userFixSelectedList = new ArrayList<>();
        }

        titleView.setText(title);

        if (isMulitSelectMode) {
            findViewById(R.id.area_view).setVisibility(View.VISIBLE);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mSelectedAreaFragment = new ContactSelectedAreaFragment();
            ft.add(R.id.area_view, mSelectedAreaFragment);
            // The commit is asynchronous, so the fragment's onCreate has not run when
            // setOnListener and the delayed addChoose calls below execute.
            ft.commitAllowingStateLoss();
            mSelectedAreaFragment.setOnListener(new ContactSelectedAreaFragment.OnSelectedAreaListener() {
                @Override
                public void onItemClick(SelectorModel selectorModel) {
                    // Refreshing the adapter unchecks the row, because binding re-reads
                    // selectDataList.contains.
                    selectDataList.remove(selectorModel);
                    mSelectedAreaFragment.removeChoose(selectorModel);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onOkClick() {
                    // OK with nothing selected does nothing and leaves the screen open.
                    if (selectDataList.isEmpty()) {
                        return;
                    } else {
                        //回调
                        if(onSelectedListener instanceof IContactApi.OnMulitSelectedListener) {
                            IContactApi.OnMulitSelectedListener onMulitSelectedListener = (IContactApi.OnMulitSelectedListener) onSelectedListener;
                            IContactApi.MulitSelectedResultContext resultContext = new IContactApi.MulitSelectedResultContext();
                            resultContext.setUserList(selectDataList);
                            // A true return means the listener consumed the result, so no intent
                            // result is set and the activity stays open.
                            if(onMulitSelectedListener.onSelected(getActivity(), resultContext)){
                                return;
                            }
                        }

                        Intent intent = new Intent();
                        intent.putExtra(MULIT_SELECT_FLAG, selectDataList);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            });

            // Preselected models go into selectDataList at once so rows bind as checked. Only the
            // fragment chips wait for the delay.
            final ArrayList<SelectorModel> models = (ArrayList<SelectorModel>) intent.getSerializableExtra("selectedList");
            if(models != null && !models.isEmpty()) {
                selectDataList.addAll(models);

                //延迟到mSelectedAreaFragment执行onCreate之后再添加
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (SelectorModel model : models) {
                            mSelectedAreaFragment.addChoose(model);
                        }
                    }
                }, 100);

            }
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchBarView.addTextChangedListener(new TextWatcher() {
            // Kept per watcher so that an afterTextChanged with unchanged text does not reload.
            // Each distinct text restarts the list from page 1.
            String lastWhereValue = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newWhereValue = s.toString();
                if(newWhereValue.equals(lastWhereValue))return;
                lastWhereValue = newWhereValue;
                loadData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                 // While the placeholder row is on screen, the bar moves with it. For example, a
                 // first row top of -40 gives scrollTo(0, 40), shifting the bar up 40px. Once past
                 // the first row, scrolling by the bar's full height hides it completely.
                 if(firstVisibleItem == 0){
                     if(view.getChildCount() > 0)
                        searchBarLayout.scrollTo(0, - view.getChildAt(0).getTop());
                 } else {
                     searchBarLayout.scrollTo(0, searchBarLayout.getHeight());
                 }
            }
        });
    }

    protected void setSearchBarView(){
        searchBarView.setHint(UITools.getLocaleTextResource(R.string.search_by_word_or_pinyin));
    }

    protected void initListView(){

        ViewUtil.initListViewStyle(listView);

        listView.setHeaderDividersEnabled(false);

        // The listener's extra view is added as a second header, after the placeholder and before
        // the adapter is set.
        if(onSelectedListener != null) {
            View extraView = onSelectedListener.getExtraView(this);
            if(extraView != null){
                listView.addHeaderView(extraView);
            }
        }
        loadData();
    }

    /**
     * Restarts paging from scratch with a new adapter whose only row is the loader. Binding that
     * row calls loadMore, which fetches page 1.
     */
    protected void loadData(){
        page = 1;
        groupHeadType = -1;
        // Jumps to the top so the new, short list is not shown at a stale scroll position.
        listView.setSelection(0);
        dataList = new ArrayList<>();
        moreLoaderView = new LoaderView(this);

        dataList.add(moreLoaderView);

        listView.setAdapter(adapter = new BGAdapter() {
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                int type = getItemViewType(position);
                switch (type){
                    // Fetching is driven by binding: each time the loader row becomes visible it
                    // requests the next page. The status check in loadMore stops repeated binds
                    // from starting duplicate requests.
                    case 0: {//加载更多
                        loadMore();
                        return moreLoaderView;
                    }
                    case 1: {//组名
                        String name = (String)dataList.get(position);
                        // Header rows are view type 1, so a recycled convertView here is always
                        // the inflated TextView.
                        TextView view = (TextView)(convertView == null ? inflater.inflate(R.layout.list_group_head, null) : convertView);
                        view.setText(name);
                        return view;
                    }
                    case 2: {//用户
                        final GroupUserModel userModel = (GroupUserModel) dataList.get(position);
                        if(convertView == null){
                            convertView = new GroupUserSelectorListItemView(getActivity());
                        }
                        final GroupUserSelectorListItemView itemView = (GroupUserSelectorListItemView) convertView;

                        if (isMulitSelectMode) {
                            // A fresh SelectorModel is built on every bind, so contains and remove
                            // on selectDataList match through SelectorModel.equals.
                            final SelectorModel model = new SelectorModel(userModel.getUserId(),
                                    userModel.getName(), 1);
                            itemView.setModel(userModel);

                            // 已选
                            if (userFixSelectedList.contains(userModel.getUserId())) {
                                itemView.selectView.setChecked(true);
                                itemView.selectView.setEnabled(false);
                            } else if (userIgnoreList.contains(userModel.getUserId())) {
                                // 忽略,禁选
                                itemView.selectView.setChecked(false);
                                itemView.selectView.setEnabled(false);
                            } else if (onlySelfEnterpriseUser && !LoginInfo.isSameCompany(userModel.geteCode())) {
                                //不同集团的用户禁选
                                itemView.selectView.setChecked(false);
                                itemView.selectView.setEnabled(false);
                            } else {
                                // 可选
                                itemView.selectView.setEnabled(true);
                                itemView.selectView.setChecked(selectDataList.contains(model));
                            }

                            // The click handler is replaced on every bind because item views are
                            // recycled across users. Clicks on disabled rows are dropped in
                            // handleMulitSelect.
                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleMulitSelect(itemView.selectView, model);
                                }
                            });
                        } else {
                            handleSingleSelect(userModel, itemView);
                        }

                        return itemView;
                    }
                }
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return dataList.get(position);
            }

            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
                Object item = dataList.get(position);
                // The loader is matched first, header strings second, and everything else is
                // treated as a GroupUserModel.
                if(moreLoaderView.equals(item)){
                    return 0;
                }
                if(item instanceof String){
                    return 1;
                }
                return 2;
            }
        });
    }

    private void handleMulitSelect(CheckedTextView checkedTextView, SelectorModel selectorModel) {
        // The checkbox is disabled for fixed, ignored and other-company rows, so these rows cannot
        // be toggled.
        if (! checkedTextView.isEnabled()) {
            return;
        }
        // Toggles the model in both the fragment chips and selectDataList so the two stay in step.
        // The checkbox then re-reads the list rather than flipping blindly.
        if (selectDataList.contains(selectorModel)) {
            mSelectedAreaFragment.removeChoose(selectorModel);
            selectDataList.remove(selectorModel);
        } else {
            mSelectedAreaFragment.addChoose(selectorModel);
            selectDataList.add(selectorModel);
        }
        checkedTextView.setChecked(selectDataList.contains(selectorModel));
    }

    private void handleSingleSelect(final GroupUserModel userModel, final GroupUserSelectorListItemView itemView) {
        itemView.setModel(userModel);

        itemView.slideView.setCurrentItem(1, Integer.valueOf(0));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = userModel.getUserId();
                // TextUtils.isEmpty treats null like empty, so a missing nickname falls back to
                // the name.
                String name = TextUtils.isEmpty(userModel.getNickName()) ? userModel.getName() : userModel.getNickName();
                // Picking yourself only shows a toast, and the activity stays open.
                if(id != null && id.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())){
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.can_not_at_self), Toast.LENGTH_SHORT);
                }else{
                    SelectorModel selectorModel = new SelectorModel(userModel);

                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    intent.putExtra("selectorData", selectorModel);
                    // The result is set before the listener runs, so it is still in place if the
                    // listener returns true and the activity stays open.
                    setResult(RESULT_OK, intent);

                    //回调
                    if(onSelectedListener instanceof IContactApi.OnSingleSelectedListener){
                        IContactApi.OnSingleSelectedListener onSingleSelectedListener = (IContactApi.OnSingleSelectedListener)onSelectedListener;
                        if(onSingleSelectedListener.onSelected(getActivity(), selectorModel)){
                            return;
                        }
                    }

                    finish();
                }
            }
        });
    }

    protected  void loadMore(){
        // Only a NORMAL loader starts a request. While a request is LOADING, or once the list is
        // COMPLETE, further binds return here.
        if(moreLoaderView.getStatus() != LoaderView.Status.NORMAL)return;
        moreLoaderView.setStatus(LoaderView.Status.LOADING);
        // Drops any earlier request so its late results cannot append to the current list.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // The current search text filters the query, and page and pageSize select the slice.
        ContactService.Instance.getGroupUsers(groupModel.getGroupId(),  searchBarView.getText().toString(),page, pageSize, false)
                .flatMap(new DataResultFlatMapJust<List<GroupUserModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GroupUserModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onNext(List<GroupUserModel> list) {
                        page++;
                        // The loader leaves the list before new rows are appended, and it comes
                        // back at the end only if more pages remain.
                        dataList.remove(moreLoaderView);

                        for (GroupUserModel user : list) {
                            // A header is written whenever a user's role differs from the last
                            // header written, so the server's ordering decides the sections. For
                            // example, owner, admin, admin, member yields owner, admin and members
                            // headers, each once. After the members header, later users are
                            // appended with no header checks.
                            if (groupHeadType < 2) {
                                String headName = null;
                                // 1: 自己
                                if (user.getUserId().equals(loginUserId)) {
                                    getString2(R.string.self_text);
                                    // The current user moves to the very top under its own header.
                                    // add(0, user) then add(0, header) gives [header, user,
                                    // ...earlier rows]. This happens only before the members
                                    // header is reached.
                                    dataList.add(0,user);
                                    dataList.add(0,getString2(R.string.self_text));
                                    continue;
                                }
                                // 2:群主
                                else if (groupHeadType != 0 && user.isOwner()) {
                                    headName = getString2(R.string.group_owner);
                                    groupHeadType = 0;
                                }
                                // 3:管理员
                                else if (groupHeadType != 1 && user.isAdmin()) {
                                    headName = getString2(R.string.admin);
                                    groupHeadType = 1;
                                }
                                // 4:其他成员
                                else if (groupHeadType != 2 && user.getMemberRole() == 0) {
                                    headName = getString2(R.string.other_members);
                                    groupHeadType = 2;
                                }
                                if (!TextUtils.isEmpty(headName)) {
                                    dataList.add(headName);
                                }
                            }

                            dataList.add(user);
                        }

                        LoaderView.Status status = LoaderView.Status.NORMAL;
                        // A short page means the end: with pageSize 30, a page of 12 sets COMPLETE
                        // and the loader is not re-added. A full final page triggers one more
                        // request, whose empty result completes the list.
                        if(list.size() < pageSize){
                            status = LoaderView.Status.COMPLETE;
                        }
                        if(status != LoaderView.Status.COMPLETE){
                            dataList.add(moreLoaderView);
                        }
                        moreLoaderView.setStatus(status);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the loader is still in dataList, because only onNext removes
                        // it. It shows RELOAD instead of NORMAL, so further binds do not start a
                        // new fetch.
                        moreLoaderView.setStatus(LoaderView.Status.RELOAD);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A missing resource yields "". Role headers that are empty are skipped at the isEmpty check,
     * but the self header is added even when it is empty.
     */
    public String getString2(int id) {
        try {
            return UITools.getLocaleTextResource(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
