/*
 * Shows the member list of one group, fetched page by page from a remote service and filtered by
 * the search text, with section headers for the signed-in user, the owner, admins and other
 * members. The mode field decides what a tap on a row does: in normal mode it opens the user card,
 * and in delete or set-admin mode it toggles a checkbox backed by forSelectedList. The option
 * sheet enters a selection mode, and the ok view confirms it. loadData resets the list to a single
 * loader row, and the adapter calls loadMore whenever that row is drawn, so scrolling drives
 * paging. Removal and admin reset run on worker threads and then return to normal mode and reload.
 * A local group-changed broadcast schedules a delayed reload.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.ContactGroupAddUserHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DGroupUserRelationModel_Table;
import com.quaviro.sled.model.GroupUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.DataResultFlatMapJust;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.GroupUserListItemView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.SlideView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactGroupUsersFragment extends CMBaseFragment {

    protected View backView;
    protected SlideView headRightSlideView;
    protected View optionView;
    protected View okView;
    protected SearchBarView searchBarView;
    protected ListView listView;
    /**
     * dataList mixes three kinds of rows: the moreLoaderView sentinel (type 0), String section
     * headers (type 1) and GroupUserModel members (type 2). getViewTypeCount must stay in step
     * with getItemViewType so that ListView only recycles views of the same kind.
     */
    protected BGAdapter adapter = new BGAdapter() {
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The sentinel is matched by equals and headers by type. Any other object counts as a
            // member and is cast to GroupUserModel when it is bound.
            Object item = dataList.get(position);
            if(moreLoaderView.equals(item))
                return 0;
            else if(item instanceof String)
                return 1;
            return 2;
        }

        @Override
        public View getView2(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            switch (viewType){
                case 0:
                    // Drawing the loader row is what requests the next page. loadMore ignores the
                    // call unless the loader status is NORMAL, so rebinding while a request is
                    // running does not start a second one.
                    loadMore();
                    return moreLoaderView;
                case 2:
                    final GroupUserModel model = (GroupUserModel)dataList.get(position);
                    if(convertView == null)
                        convertView = new GroupUserListItemView(getActivity());
                    final GroupUserListItemView itemView = (GroupUserListItemView)convertView;
                    itemView.setModel(model);
                    itemView.setMode(mode, 0,isOwner);
                    // The checked state is rebuilt from forSelectedList on every bind, because a
                    // recycled view would otherwise keep the state of the row it last showed.
                    itemView.selectView.setChecked(forSelectedList.contains(model.getUserId()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mode == MODE_SETADMIN) {
                                // Selection only toggles while the row's slide view sits at
                                // position 0. The list is kept equal to the checkbox state, so an
                                // id is added once when checked and removed when unchecked.
                                if(itemView.slideView.getCurrent() == 0) {
                                    boolean check = !itemView.selectView.isChecked();
                                    itemView.selectView.setChecked(check);
                                    if(check)
                                        forSelectedList.add(model.getUserId());
                                    else
                                        forSelectedList.remove(model.getUserId());
                                }
                            }
                            else if(mode == MODE_DELETE){
                                if(itemView.slideView.getCurrent() == 0){
                                    boolean check = !itemView.selectView.isChecked();
                                    itemView.selectView.setChecked(check);
                                    if(check)
                                        forSelectedList.add(model.getUserId());
                                    else
                                        forSelectedList.remove(model.getUserId());
                                }
                            }else if(mode == MODE_NORMAL) {
                                // Only normal mode opens the member's card. In the selection
                                // modes, a tap only changes the checkbox.
                                ModuleApiManager.getContactApi().startContactUserCardActivity(getActivity(), model.getUserId());
                            }
                        }
                    });
                    return itemView;
                case 1:
                    TextView headItemView = (TextView)convertView;
                    if(headItemView == null)
                        headItemView = (TextView) inflater.inflate(R.layout.list_group_head, null);
                    headItemView.setText((String)dataList.get(position));
                    return headItemView;
            }
            // Reached only if getItemViewType returns something outside 0 to 2, which the shown
            // code never does.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they are not stable across reloads or inserts.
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
    };
    /**
     * A new loader is created on each loadData. The same instance serves as the list row and as
     * the marker removed and re-added around each page.
     */
    protected LoaderView moreLoaderView;
    /**
     * Holds the running page request so that loadData and loadMore can dispose it before starting
     * another.
     */
    protected Disposable subscription;
    protected List<Object> dataList ;
    /**
     * page starts at 1 for each new query and advances only after a page arrives.
     */
    int pageSize = 30;
    protected int page = 1;
    protected  DGroupModel groupModel;
    protected boolean isAdmin, isOwner,isPublic;
    /**
     * Snapshot of the search text taken in loadData. Later pages use this value rather than the
     * live text, so every page belongs to the same query.
     */
    protected String whereValue;

    /**
     * Read once when the fragment is constructed. It is compared against owner ids and item ids to
     * pick the self row and the owner flag.
     */
    protected String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
    /**正常模式*/
    public static final int MODE_NORMAL = 0;
    /**删除模式*/
    public static final int MODE_DELETE = 1;
    /**待选择设置管理员模式*/
    public static final int MODE_SETADMIN = 2;
    protected int mode = MODE_NORMAL;
    /**
     * Holds the user ids checked in delete or set-admin mode. The same list object is handed to
     * removeUsers and setAdmin.
     */
    protected ArrayList<String> forSelectedList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the group cannot be found, initData has already shown a toast and finished the page,
        // so no view is created and the receiver is not registered.
        if(initData()) {
            initLocalBroadcast();
            return inflater.inflate(R.layout.contact_group_users_activity, null);
        }else
            return null;
    }

    private void initLocalBroadcast() {
        // Only the single-group-changed action is listened for. The receiver then also filters on
        // this group's id.
        IntentFilter filter = new IntentFilter(DGroupModel.GROUP_SINGLE_CHANGED);
        CMBaseApplication.Instance.registerLocalBroadcastReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initLocalBroadcast.
        CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(broadcastReceiver);
        super.onDestroy();
    }

    protected boolean initData(){
        // The group id comes from the hosting activity's intent extras, and the group itself is
        // looked up locally by that id.
        String groupId = getIntent().getStringExtra("groupId");
        groupModel = DGroupModel.getById(groupId);
        if(groupModel == null){
            Toast.makeText(CMBaseApplication.Instance, getString2(R.string.not_found_group), Toast.LENGTH_LONG).show();
            finish();
            return false;
        }

        // Owner status comes from comparing ids. Admin status and visibility are asked of the
        // group model.
        isOwner = loginUserId.equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginUserId);
        isPublic = groupModel.isPublic();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a selection mode and only closes the page from normal mode.
        if(mode != MODE_NORMAL)
            setMode(MODE_NORMAL);
        else
            super.onBackPressed();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        headRightSlideView = (SlideView) findViewById(R.id.head_right_slide_view);
        optionView = findViewById(R.id.option_view);
        okView = findViewById(R.id.ok_view);
        searchBarView = (SearchBarView) rootView.findViewById(R.id.search_bar_view);
        listView = (ListView) rootView.findViewById(R.id.list_view);


        setSearchBarView();

        // initListView ends by calling loadData, so the first page request starts from here.
        initListView();

        //群主、管理员或公开群的成员可见操作入口，类型 3 和 4 的群不可见
        if((isOwner || isAdmin || isPublic)&& 3!=groupModel.getType()&&groupModel.getType()!= 4)
            optionView.setVisibility(View.VISIBLE);
        else
            optionView.setVisibility(View.INVISIBLE);

        // The title count is read from the local database on a worker thread, separately from the
        // paged list.
        loadUserCount();
        // The header's right slide view is switched only through setMode, never by dragging.
        headRightSlideView.setCanDrag(false);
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

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option labels are ordered set-admin, invite, delete. The disabled flags and
                // the indices 0, 1 and 2 checked in invoke below depend on that order.
                final ActionSheet actionSheet = new ActionSheet(getActivity());

                //是否禁用“设置管理员”，只有群主有权限设置管理员
                boolean isSetAdminDiabled = !isOwner;
                //是否禁用“邀请新成员”，始终可用
                boolean isAddUserDiabled = false;
                //是否禁用“删除群成员”，只有群主或管理员才有权限
                boolean isRemoveUserDiabled = !isAdmin && !isOwner;
                boolean[] joinType = {
                        isSetAdminDiabled, isAddUserDiabled, isRemoveUserDiabled
                };

                actionSheet.show(new String[]{getString2(R.string.set_admin), getString2(R.string.invite_new_member), getString2(R.string.delete_group_member)}, joinType, new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer which) {
                        actionSheet.hide();
                        if(which == 1){
                            ContactGroupAddUserHelper helper = new ContactGroupAddUserHelper(getBaseActivity());
                            helper.setGroup(groupModel);
                            helper.setOnListener(new ContactGroupAddUserHelper.Listener() {
                                @Override
                                public void onSuccess() {
                                    // A successful invite changes both the member list and the
                                    // count, so both are reloaded.
                                    loadData();
                                    loadUserCount();
                                }

                            });
                            helper.setTitle(getString2(R.string.invite_new_member));
                            helper.start();
                        }else if(which == 0){
                            setMode(MODE_SETADMIN);
                        }else if(which == 2) {
                            setMode(MODE_DELETE);
                        }
                    }
                }, null, true);
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode == MODE_DELETE) {
                    // Delete needs at least one selected user. Set-admin does not check, because
                    // its selection is the complete new admin list, pre-filled with the current
                    // admins.
                    if(forSelectedList.size() == 0)
                        Toast.makeText(getActivity(), R.string.please_select_operate_object, Toast.LENGTH_SHORT).show();
                    else
                        tryRemoveUsers();
                }else if(mode == MODE_SETADMIN) {
                    trySetAdmin();
                }
            }
        });

        searchBarView.addTextChangedListener(new TextWatcher() {
            // afterTextChanged can fire without a real change. Comparing with the last value
            // reloads only when the text differs, for example going from an empty field to "a"
            // reloads once.
            String lastWhereValue = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newWhereValue = s.toString();
                if(newWhereValue.equals(lastWhereValue))
                    return;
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
                // Position 0 is the invisible placeholder header. While it is visible, the
                // floating bar moves up by as much as the header has scrolled off, so a child top
                // of -20 gives scrollTo(0, 20). Past it, the bar is moved up by its full height.
                if(firstVisibleItem == 0) {
                    //通过把searchbarview向上移一个header高度来替代滚动
                    if(view.getChildCount() > 0) {
                        View v = view.getChildAt(0);
                        searchBarView.scrollTo(0, -v.getTop());
                    }
                }else
                    searchBarView.scrollTo(0, searchBarView.getHeight());
            }
        });



    }

    protected void setSearchBarView(){
        searchBarView.setHint(getString2(R.string.search));
    }

    /**
     * 加载成员数量
     */
    protected void loadUserCount(){
        // The database count runs off the UI thread, and only the title update is posted back.
        new Thread() {
            @Override
            public void run() {
                final long userCount = groupModel.getMemberCountFromDb();
                // With a count of 0 or less, the title keeps whatever it showed before.
                if (userCount > 0)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String text ;
                            int max=groupModel.getMaxMemberCount();
                            // With a positive maximum, the title shows count and limit, so 12
                            // members and a limit of 50 show as (12/50). Otherwise only the count
                            // is shown.
                            if(max > 0){
                                text =getString2(R.string.group_member_)+"（"+userCount+"/"+max+"）";
                            }else {
                                text =getString2(R.string.group_member_)+"（"+userCount+"）";
                            }
                            headBarTitleView.setText(text);
                        }
                    });
            }
        }.start();
    }


    protected void initListView(){
        ViewUtil.initListViewStyle(listView);
        listView.setHeaderDividersEnabled(false);
        {
            //不可见的占位头部，为悬浮的搜索栏留出位置
            SearchBarView tmpView = new SearchBarView(getActivity());
            tmpView.setVisibility(View.INVISIBLE);
            // The header takes ListView position 0, while the adapter keeps its own positions from
            // 0 in dataList.
            listView.addHeaderView(tmpView);
        }
        loadData();
    }

    protected void loadData(){
        // Disposing the in-flight request keeps results for an old query from being appended to
        // the new list.
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();

        // Resetting the header state lets section headers be emitted again for the new result set.
        groupHeadType = -1;
        listView.setSelection(0);

        // A new list is assigned rather than the old one cleared, and the adapter reads dataList
        // directly.
        dataList = new ArrayList<>();

        whereValue = searchBarView.getText().toString();
        page = 1;
        moreLoaderView = new LoaderView(getActivity());
        moreLoaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(moreLoaderView.getStatus() == LoaderView.Status.RELOAD) {
                    moreLoaderView.setStatus(LoaderView.Status.NORMAL);
                    loadMore();
                }
            }
        });
        // The list starts with only the loader row. Binding that row calls loadMore for page 1.
        dataList.add(moreLoaderView);
        // The adapter is set once. Later reloads only notify it.
        if(listView.getAdapter() == null)
            listView.setAdapter(adapter);
        else
            adapter.notifyDataSetChanged();
    }

    /**
     * Last section header emitted, carried across pages: -1 none, 0 owner, 1 admin, 2 other
     * members. Once it reaches 2, no further headers are added for this query.
     */
    protected int groupHeadType = -1;
    protected void loadMore(){
        // Only a NORMAL loader may start a request. LOADING, RELOAD and COMPLETE all block it, and
        // RELOAD is cleared by tapping the loader.
        if(moreLoaderView.getStatus() != LoaderView.Status.NORMAL)
            return;
        moreLoaderView.setStatus(LoaderView.Status.LOADING);

        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();

        // The request runs on the io scheduler and its results are delivered on the main thread,
        // where dataList and the adapter are changed.
        ContactService.Instance.getGroupUsers(groupModel.getGroupId(), whereValue, page, pageSize, false)
                .flatMap(new DataResultFlatMapJust<List<GroupUserModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<GroupUserModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onError(Throwable e) {
                // On failure, page is not advanced, so tapping the loader in RELOAD retries the
                // same page.
                moreLoaderView.setStatus(LoaderView.Status.RELOAD);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(List<GroupUserModel> list) {
                page ++;
                // The loader is taken out before the new rows are appended and is put back at the
                // end only if more pages may follow.
                dataList.remove(moreLoaderView);
                for(GroupUserModel item : list){
                    String headStr = null;
                    //分组头类型：0 群主，1 管理员，2 其他成员
                    if(groupHeadType < 2){
                        // The signed-in user's row is moved to the top, with its header inserted
                        // in front of it, and continue skips the normal append. This check comes
                        // first, so the signed-in user is never listed under owner or admin.
                        if(item.getUserId().equals(loginUserId)){
                            headStr = getString2(R.string.self_text);
                            dataList.add(0, item);
                            dataList.add(0, getString2(R.string.self_text));
                            continue;
                        }else if(groupHeadType != 0 && item.isOwner()){
                            headStr = getString2(R.string.group_owner);
                            groupHeadType = 0;
                        } else if(groupHeadType != 1 && item.isAdmin()) {
                            headStr = getString2(R.string.admin);
                            groupHeadType = 1;
                        }
                        else if(groupHeadType != 2 && item.getMemberRole() == 0){
                            headStr = getString2(R.string.other_members);
                            groupHeadType = 2;
                        }
                        if(!TextUtils.isEmpty(headStr))
                            dataList.add(headStr);
                    }
                    dataList.add(item);
                }
                LoaderView.Status newStatus = LoaderView.Status.NORMAL;
                //判断是否已经全部加载完成
                if(list.size() < pageSize)
                    newStatus = LoaderView.Status.COMPLETE;

                //未全部加载完成时保留加载更多项
                if(newStatus != LoaderView.Status.COMPLETE)
                    dataList.add(moreLoaderView);
                // The status is set after the list is rebuilt. A NORMAL loader drawn again will
                // fetch the next page.
                moreLoaderView.setStatus(newStatus);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置模式
     * @param m 模式
     */
    protected void setMode(int m){
        mode = m;
        // Only item views that currently exist are updated here. Rows bound later pick up mode and
        // checked state in getView2.
        List<GroupUserListItemView> itemViews = ViewUtil.findViewsByType(listView, GroupUserListItemView.class);
        if(m == MODE_NORMAL)
            headRightSlideView.setCurrentItem(0);
        else {
            headRightSlideView.setCurrentItem(1);
            // Entering a selection mode starts from an empty selection. Set-admin then pre-fills
            // it with the current admins, so unchecking a row removes that admin.
            forSelectedList.clear();
        }

        if(m == MODE_SETADMIN)
            forSelectedList.addAll(getAdminList());
        for(GroupUserListItemView itemView: itemViews){
            itemView.setMode(m, null, isOwner);
            itemView.selectView.setChecked(forSelectedList.contains(itemView.model.getUserId()));
        }
    }


    protected void trySetAdmin(){

        CommonDialog dialog = new CommonDialog(getActivity());
        // setAdmin runs only through the confirmation dialog's callback.
        dialog.showCommonDialog(getString2(R.string.reminder), getString2(R.string.sure_change_admin),new Method.Action1<String>(){
            @Override
            public void invoke(String data) {
                setAdmin();
            }
        });

    }

    protected ArrayList<String> getAdminList(){
        ArrayList<String> adminList = new ArrayList<>();
        // Admins are read from the local relation table for this group, using memberRole 1.
        List<DGroupUserRelationModel> list = DGroupUserRelationModel.getDefaultQuery(groupModel.getGroupId(), null)
                .and(DGroupUserRelationModel_Table.memberRole.eq(1))
                .queryList();
        for(DGroupUserRelationModel r: list){
            adminList.add(r.getUserId());
        }
        return adminList;
    }

    /**
     * 重置管理员
     */
    protected void setAdmin(){
        try {
            // This is the same list object as forSelectedList, not a copy. It is sent as the full
            // new admin list.
            final ArrayList<String> newAdminList = forSelectedList;
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString2(R.string.data_posting));
            // The dialog cannot be cancelled, so the user waits for success or error.
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("groupId", groupModel.getGroupId());
                        // Ids are joined with commas, so the list u1, u2 is sent as "u1,u2".
                        param.put("userIds", ArrayUtil.join(newAdminList, ","));
                        HttpRequestClient.doRequest("odata/resetGroupAdmin?$format=json", HttpRequest.HttpType.POST, param, null);
                        // After the reset request returns, the group data is synced so that local
                        // admin roles follow the server.
                        ModuleApiManager.getContactApi().syncGroupData(groupModel.getGroupId());
                        // The success callback leaves set-admin mode and reloads, which rebuilds
                        // headers with the new admins.
                        progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                setMode(MODE_NORMAL);
                                loadData();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // The exception message is shown through the dialog on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.error(e.getMessage(), null);
                            }
                        });
                    }catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removeUsers runs only after the user confirms in the dialog.
     */
    protected void tryRemoveUsers(){

        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.showCommonDialog(getString2(R.string.reminder), getString2(R.string.sure_to_remove),new Method.Action1<String>(){
            @Override
            public void invoke(String data) {
                removeUsers();
            }
        });
    }

    protected void removeUsers(){
        try {
            final List<String> userIds = forSelectedList;
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString2(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread(){
                @Override
                public void run() {
                    try {
                        // The server-side update runs first. Local removal from the group model
                        // happens only if it returns without throwing.
                        ContactBusiness.updateGroup(groupModel, null, userIds);
                        for(String userId: userIds)
                            groupModel.removeUser(userId);
                        progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                setMode(MODE_NORMAL);
                                loadData();
                                adapter.notifyDataSetChanged();
                                // The member count changed, so the title is refreshed along with
                                // the list.
                                loadUserCount();
                            }
                        });
                    }catch (final Exception e){
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.error(e.getMessage(), null);
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String groupId = intent.getStringExtra("groupId");
            // The receiver reacts only while isActive is false, the group is loaded, and the
            // broadcast names this same group.
            if(!isActive && groupModel != null && !TextUtils.isEmpty(groupId) && groupId.equals(groupModel.getGroupId())) {
                //提供此方法刷新不会出现连续刷新多次的问题
                if(listView != null){
                    // Removing before posting delays any pending reload. Several broadcasts within
                    // one second produce a single reload, one second after the last one.
                    BaseApplication.uiHandler.removeCallbacks(updateRunnable);
                    BaseApplication.uiHandler.postDelayed(updateRunnable, 1000);
                }
            }
        }
    };


    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed runnable may fire after the activity has gone. In that case it does
            // nothing.
            if(getActivity() == null || getActivity().isFinishing())
                return;
            loadData();
            setSearchBarView();
            loadUserCount();
        }
    };

}
