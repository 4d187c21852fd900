/*
 * Shows one folder of a network disk as a paged, pull-to-refresh list and lets the user open
 * files, enter subfolders, delete, sort and select items. initList builds a PageRefreshListView
 * whose load hooks call back into this fragment: loadData resets the rowIndex offset, loadDataing
 * fetches a page of DiskModel items from DiskSdkClient or from a share, and loadDataAfter advances
 * rowIndex by the rows received. Tapping a folder builds a child fragment of the same kind that
 * inherits this one's mode, share, filter and listeners, then pushes it onto the back stack. Two
 * local broadcasts, registered in onAttach and removed in onDetach, trigger reloads after uploads
 * and moves. The sort order is kept as a JSON string in shared preferences and read back on every
 * fetch.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.fragment.Disk2MainFragment.OperateMode;
import com.quaviro.sled.interfaces.IDiskListCommon;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.DiskSerializeUtil;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.Disk2SearchBarView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件列表
 */
public class Disk2FileListFragment extends CMBaseFragment implements IDiskListCommon {

    /**
     * Key of the boolean placed in the JSONObject that postEvent sends on the common event bus, so
     * subscribers can tell this event apart.
     */
    public static final String SHOE_DISK_GUIDE_EVENT_BUS_FLAG = "shoe_disk_guide_event_bus_flag";

    /**
     * Preferences file and key under which setSortType stores the JSON sort string that getOrders
     * passes to each file-list request.
     */
    private static final String DISK_SORT_SP_NAME = "disk2_sort_type_sp_name";
    private static final String DISK_SORT_SP_KEY_NAME = "disk2_sort_type_sp_key_name";

    /**
     * Rows requested per fetch, and the page size handed to the list view.
     */
    protected static final int PAGE_SIZE = 200;
    protected PageRefreshListView listView;
    protected String currentDirectory;
    /**
     * The folder whose contents are fetched; while it is empty, loadData and loadDataAfter return
     * early and no folder request is made unless a share model is set.
     */
    protected String currentDirectoryId;
    protected DiskModel currentDirectoryModel;
    /**
     * When set, listing goes through getShareFileList for this share instead of the normal folder
     * listing, and the share is forwarded to item views, child fragments and the detail screen.
     */
    protected DiskShareModel shareModel;
    /**
     * Receives each fetched page before the items are adjusted; while it is null, loadDataing also
     * grants copy and move rights from the download and delete rights.
     */
    protected Method.Action1<List<DiskModel>> onInitDiskModelListener;
    protected ViewGroup listLayout;
    protected SearchBarView searchBarView;

    /**
     * Told about each child folder fragment before it is pushed; a non-null value also makes the
     * folder click schedule a delayed redraw of this list.
     */
    protected Method.Action1<CMBaseFragment> onGoNextFragmentListener;
    public void setOnGoNextFragmentListener(Method.Action1<CMBaseFragment> listener){
        onGoNextFragmentListener = listener;
    }

    protected boolean hasSearchBar = false;
    /**
     * When true, onViewCreated starts the first load as soon as the view exists; set it false to
     * load later through reload or refreshList.
     */
    protected boolean autoLoadData = true;
    protected boolean uploadable = false;
    protected boolean isEditable = false;
    protected boolean isOrderable = true;
    protected boolean isShowSaveBtn;//是否显示 保存按钮
    /**
     * Passed to every item view and child fragment; SELECT turns the share button into a
     * selection, and SELECT_MULTIPLE enables the multiple-choice action and switches searches to
     * SELECT.
     */
    protected OperateMode operateMode = OperateMode.NORMAL;//操作模式  普通 选择
    /**
     * Called with the model and a flag: false for an ordinary tap, where returning true consumes
     * the tap, and true from the share and multiple-choice actions.
     */
    protected Method.Func2<DiskModel, Boolean, Boolean> onDiskModelSelectedListener;//网盘文件被选择事件
    protected Method.Action1<Disk2ItemView> onBindingDiskItemViewListener;
    /**
     * Passed to each item view and inherited by child folders.
     */
    protected boolean readOnly = false;
    /**
     * Offset of the next page: reset to 0 by loadData and advanced by each network page in
     * loadDataAfter, e.g. 0, then 200, then 400 after two full pages.
     */
    protected int rowIndex;
    /**
     * Folder name used to match upload targets; createChildFragment sets it from the folder name,
     * so a fragment with no path ignores upload broadcasts.
     */
    protected String path;
    /**
     * The null check allows calls before initList has created the list.
     */
    public void reload(){
        if(listView != null){
            listView.loadData();
        }
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_list_fragment, null);
    }

    /**
     * Last upload reported by broadcast; its size is compared with each fetched item's size to
     * mark matching items previewable.
     */
    protected UploadDiskModel lastUploadModel;

    protected BroadcastReceiver uploadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastUploadModel = (UploadDiskModel) intent.getSerializableExtra("model");
            // Reloads only when the upload's target directory ends with this fragment's folder
            // name, e.g. a target ending in /docs while path is docs.
            if (!TextUtils.isEmpty(path)) {
                if (lastUploadModel.getTargetDir().endsWith(path)) {
                    listView.loadData();
                }
            }
        }
    };

    // 移动文件
    protected BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listView.loadData();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both receivers go through the application context's LocalBroadcastManager, the same
        // instance onDetach unregisters from, so broadcasts are handled only between attach and
        // detach.
        IntentFilter intentFilter = new IntentFilter("DISK_SDK_UPLOAD_SUCCESS_ACTION");
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(uploadSuccessReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("DISK_SDK_FILE_MOVE_ACTION");
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(reloadReceiver, intentFilter2);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(uploadSuccessReceiver);
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(reloadReceiver);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // list_layout must exist in disk2_list_fragment, since initList adds the list view into
        // it.
        listLayout = (ViewGroup) findViewById(R.id.list_layout);
        initList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has already created listView by this point, so the first load can start here.
        if(autoLoadData){
            listView.loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    static int test = 0;
    protected void initList(){
        // Anonymous list subclass that routes each load step to this fragment's hooks, so
        // subclasses can change fetching and row handling by overriding those hooks.
        listView = new PageRefreshListView(getActivity()){

            // Private marker object: when cached rows are returned it is stored in extraObject,
            // and loadDataAfter recognizes it by identity.
            Object loadCacheMark = new Object();
            // Ensures that only the first fetch of this list view consults the cache.
            boolean loadFirst = true;

            @Override
            public void loadData() {
                // Runs the list's own load first, then this fragment's loadData, which resets
                // rowIndex.
                super.loadData();
                Disk2FileListFragment.this.loadData();
            }

            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                // A null or empty cache falls through to a real fetch in the same call.
                if(loadFirst) {
                    loadFirst = false;
                    List<Object> cacheData = Disk2FileListFragment.this.loadFromCache();
                    if(cacheData != null && cacheData.size() > 0) {
                        extraObject.set(loadCacheMark);
                        return cacheData;
                    }
                }
                return Disk2FileListFragment.this.loadDataing(extraObject);
            }

            @Override
            protected void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject) {
                // Cached rows only set the refresh state and never advance rowIndex; empty network
                // pages also leave rowIndex unchanged.
                if(extraObject.get() == loadCacheMark){
                    setRefreshState();
                }
                else {
                    if(data != null && data.size() > 0)
                        Disk2FileListFragment.this.loadDataAfter(data, extraObject);
                }
                super.loadDataAfter(data, e, extraObject);
            }

            @Override
            protected void onRefresh(boolean isManual) {
                // A manual refresh uses the list's default handling; any other refresh trigger
                // fetches the next page with loadDataMore instead.
                if(isManual) {
                    super.onRefresh(isManual);
                }
                else{
                    loadDataMore();
                }
            }
        };

        // The search bar is added as a list header, so it scrolls together with the rows.
        if(isHasSearchBar()) {
            addHeaderView();
        }

        listLayout.addView(listView);
        listView.setPageSize(PAGE_SIZE);
        // Each callback lets the base adapter answer first or falls back to it, and otherwise asks
        // this fragment, so subclasses can add row types by overriding getItemViewType,
        // getViewTypeCount and getView2.
        listView.setAdapter(listView.new BaseAdapter(){
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // A non-null view from the base adapter takes precedence; only otherwise is the
                // row built here.
                View superReturnView = super.getView2(position, convertView, parent);
                if(superReturnView != null) return superReturnView;

                Object obj = listView.getDataList().get(position);
                int viewType = getItemViewType(position);

                return Disk2FileListFragment.this.getView2(obj, viewType, position, convertView, parent);
            }

            @Override
            public int getItemViewType(int position) {

                Object obj = listView.getDataList().get(position);
                // A null type means the row is not a DiskModel, so the base adapter's type is
                // used.
                Integer type = Disk2FileListFragment.this.getItemViewType(obj);
                if(type != null)
                    return type;
                return super.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {

                // A null count keeps the base count; a subclass that adds row types must return
                // the new total here.
                Integer count = Disk2FileListFragment.this.getViewTypeCount();
                if(count != null)
                    return count;
                return super.getViewTypeCount();
            }

        });


    }

    /**
     * The sort button opens the sort sheet and reloads from offset 0 after a choice is made.
     */
    protected SearchBarView createSearchBarView() {
        searchBarView = new Disk2SearchBarView(getActivity()) {
            @Override
            public void onSortClickListener(View view) {
                sortList(getContext(), new Method.Action1<String>() {
                    @Override
                    public void invoke(String type) {
                        reload();
                    }
                });
            }

            @Override
            public void onStartSearchListener(Intent intent) {
                if (intent != null) {
                    // Searches started in multiple-selection mode open in SELECT mode; other modes
                    // leave the intent unchanged.
                    if (operateMode == OperateMode.SELECT_MULTIPLE)
                        intent.putExtra("operateMode", OperateMode.SELECT);
                }
            }
        };
        return searchBarView;
    }

    protected void addHeaderView(){
        listView.getListView().addHeaderView(createSearchBarView());
    }

    protected void loadData() {
        // Without a folder id nothing is reset; otherwise the next fetch restarts at the first
        // row.
        if(TextUtils.isEmpty(currentDirectoryId)) return;

        rowIndex = 0;
    }

    public String mFilter;

    /**
     * Default filter, used only while mFilter is null; subclasses can override it to narrow the
     * listing.
     */
    protected String getFilter(){
        return null;
    }

    protected void setFilter(String filter){
        mFilter = filter;
    }

    /**
     * A share model takes priority over the folder id, and the folder listing uses the filter, the
     * stored sort order, rowIndex and PAGE_SIZE. Each returned item is then stamped with this
     * folder id and may gain extra flags before being copied into the returned list.
     */
    protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        LogPrint.debug("tryUpdateSortName", "3 tryUpdateSortName:" + mode.name());

        List<Object> data = new ArrayList<>();
        List<DiskModel> result = null;
        if (shareModel != null) {
            result = DiskSdkClient.getInstance().getShareFileList(shareModel, currentDirectoryId);
        } else if (!TextUtils.isEmpty(currentDirectoryId)) {
            String filter = mFilter;
            if(filter == null) {
                filter = getFilter();
            }
            result = DiskSdkClient.getInstance().getFileList(currentDirectoryId, filter, getOrders(), rowIndex, PAGE_SIZE);
            // The guide event is posted only when the folder has contents and the guide has not
            // yet been recorded as shown.
            if (result != null && !result.isEmpty()) {
                if (!DiskSerializeUtil.getHasBeenShownDiskGuide3()) {
                    postEvent();
                }
            }
        }
        if (onInitDiskModelListener != null) {
            onInitDiskModelListener.invoke(result);
        }
        for (DiskModel m : result) {
            // An item is marked previewable when its size equals the size of the last upload heard
            // of, e.g. both 1024 bytes.
            if (null != lastUploadModel && lastUploadModel.getSize() == m.getSize()) {
                m.setPreviewAble(true);
            }
            m.setCurrentDirectoryId(currentDirectoryId);
            // Without an init listener, download rights imply copy rights and delete rights imply
            // move rights.
            if (null == onInitDiskModelListener) {
                if (m.isDownloadAble()) m.setCopyAble(true);
                if (m.isDeleteAble()) m.setMoveable(true);
            }
        }
        data.addAll(result);
        return data;
    }

    private void postEvent() {
        // Posted through rootView after 300 ms, so the event is sent from that view's message
        // queue; a failure to build or post the JSON is printed and dropped.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(SHOE_DISK_GUIDE_EVENT_BUS_FLAG, true);
                    CommonEventBus.getInstance().getEventBus().post(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    protected List<Object> loadDataingForTest(OObject<Object> extraObject) throws Exception {
        List<Object> data = new ArrayList<>();
        for(int i = 0; i < PAGE_SIZE; i ++){
            ++test;
            DiskModel diskModel = new DiskModel();
            diskModel.setId("" + test);
            diskModel.setName("aa" + test + ".pdf");
            diskModel.setModifiedTime(new Date());
            diskModel.setSize(912238L);

            if(test % 3 == 0){
                diskModel.setName("aa" + test + ".jpg");
            }
            if(test % 4 == 0){
                diskModel.setName("aa" + test + ".exe");
            }
            if(test % 6 == 0){
                diskModel.setName("dir" + test);
                diskModel.setType("dir");
            }
            data.add(diskModel);
        }
        return data;
    }

    /**
     * The default has no cache, so the first fetch always goes to the network; a subclass
     * returning a non-empty list has it shown first.
     */
    protected List<Object> loadFromCache() throws Exception {
        return null;
    }

    /**
     * Called only for non-empty network pages; e.g. a page of 200 moves rowIndex from 0 to 200, so
     * the next getFileList call starts at row 200.
     */
    protected void loadDataAfter(List<Object> data, OObject<Object> extraObject){
        if(TextUtils.isEmpty(currentDirectoryId)) return;
        rowIndex += data.size();
    }

    public void refreshList() {
        listView.loadData();
    }

    /**
     * Only view type 0, which getItemViewType gives to DiskModel rows, is built here; other types
     * get null.
     */
    protected View getView2(Object obj, int viewType, int position, View convertView, ViewGroup parent) {
        switch (viewType){
            case 0:
                DiskModel model = (DiskModel)obj;
                return getDiskItemView(model, convertView);
        }
        return null;
    }

    /**
     * Binds a DiskModel to a reused or new item row and wires its click, delete, context menu,
     * selection and share actions; the listeners are set again on every bind so that they capture
     * the current model.
     */
    protected Disk2ItemView getDiskItemView(final DiskModel model, View convertView) {
        if(convertView == null) {
            // New rows use a subclass that closes the option bar of every other item row found in
            // the list before opening its own, so only one bar stays open.
            convertView = new Disk2ItemView(getActivity()) {
                @Override
                public void showOptionBarLayout() {
                    //把其它的隐藏一下
                    for(Disk2ItemView tmpView : ViewUtil.findViewsByType(listView, Disk2ItemView.class)){
                        if(tmpView == this) continue;
                        if(tmpView.optionBarLayout.getVisibility() == View.VISIBLE){
                            tmpView.hideOptionBarLayout();
                        }
                    }
                    super.showOptionBarLayout();
                }
            };
        }
        Disk2ItemView itemView = (Disk2ItemView) convertView;
        itemView.setOperateMode(operateMode);
        itemView.setModel(model);
        itemView.setReadOnly(readOnly);
        itemView.setShareModel(shareModel);
        // Multiple-selection rows report the model with true and redraw the list so the checked
        // states update.
        if(operateMode == OperateMode.SELECT_MULTIPLE){
            itemView.setMultipleChooseAction(new Method.Action1<DiskModel>() {
                @Override
                public void invoke(DiskModel diskModel) {
                    if (onDiskModelSelectedListener != null) {
                        onDiskModelSelectedListener.invoke(model, true);
                        listView.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener returning true consumes the tap, and only the list is redrawn.
                if (onDiskModelSelectedListener != null) {
                    if (onDiskModelSelectedListener.invoke(model, false)) {
                        listView.getAdapter().notifyDataSetChanged();
                        return;
                    }
                }
                // Type D rows are folders and open a child list; all other rows try to open the
                // detail screen.
                if ("D".equals(model.getType())) {
                    Disk2FileListFragment childF = createChildFragment(model);

                    // The listener is copied to the child before it is told, so deeper folders
                    // report to it as well.
                    if(onGoNextFragmentListener != null){
                        childF.setOnGoNextFragmentListener(onGoNextFragmentListener);
                        onGoNextFragmentListener.invoke(childF);
                    }


                    // The init listener is copied here rather than in createChildFragment, so the
                    // child keeps this page's copy and move rule.
                    if (null != onInitDiskModelListener) {
                        childF.setOnInitDiskModelListener(onInitDiskModelListener);
                    }
                    pushChildFragment(model.getId(), childF);
                    if(onGoNextFragmentListener != null){
                        //延迟刷新列表
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.getAdapter().notifyDataSetChanged();
                            }
                        }, 150);
                    }

                } else {
                    // A row opens the detail screen if either preview flag is set; otherwise a
                    // not-permitted toast is shown.
                    if (model.isNewPreviewAble()) {
                        openFileDetail(model, isShowSaveBtn);
                    } else if (model.isPreviewAble()) {
                        openFileDetail(model, isShowSaveBtn);
                    } else {
                        BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.operat_not_permission), 0);
                    }
                }
            }
        });

        // After a successful delete the whole list reloads from offset 0.
        final Method.Action deleteSuccessCallback = new Method.Action() {
            @Override
            public void invoke() {
                refreshList();
            }
        };
        itemView.setDeleteAction(new Method.Action() {
            @Override
            public void invoke() {
                Disk2Util.delete(getActivity(), model, deleteSuccessCallback);
            }
        });
        // The long-press menu exists only for rows that report a delete action, and its single
        // entry runs that same action.
        if (itemView.hasDeleteAction()) {
            itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(getString2(R.string.delete))
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if(itemView.getDeleteAction() != null){
                                        itemView.getDeleteAction().invoke();
                                    }
                                    // Returning false leaves the menu click unconsumed, so normal
                                    // menu handling continues.
                                    return false;
                                }
                            });
                }
            });
        }

        // The share button selects the model and returns true when a selection listener took it,
        // false otherwise.
        if (operateMode == OperateMode.SELECT) {    // 选择分享
            itemView.setOnShareClickListener(new Method.Func1<DiskModel, Boolean>() {
                @Override
                public Boolean invoke(DiskModel o) {
                    if (onDiskModelSelectedListener != null) {
                        onDiskModelSelectedListener.invoke(model, true);
                        return true;
                    }
                    return false;
                }
            });
        }
        // Runs last, so the listener sees and can change everything bound above.
        if (onBindingDiskItemViewListener != null) {
            onBindingDiskItemViewListener.invoke((Disk2ItemView)convertView);
        }

        return (Disk2ItemView) convertView;
    }

    /**
     * The child lists the tapped folder: its id fills both directory fields, its name becomes
     * title and path, and its rights set upload and edit; mode, read-only, share, filter, search
     * bar and the selection and binding listeners are inherited.
     */
    protected Disk2FileListFragment createChildFragment(DiskModel model){
        Disk2FileListFragment childF = new Disk2FileListFragment();
        childF.setTitle(model.getName());
        childF.setPath(model.getName());
        childF.setCurrentDirectory(model.getId());
        childF.setCurrentDirectoryId(model.getId());
        childF.setCurrentDirectoryModel(model);
        childF.setIsUploadAble(model.isUploadAble());
        childF.setEditable(model.isEditable());
        childF.setHasSearchBar(hasSearchBar);
        childF.setReadOnly(readOnly);
        childF.setOperateMode(operateMode);
        childF.setShareModel(shareModel);
        childF.setFilter(mFilter);
        childF.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
        childF.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);

        return childF;
    }

    protected void openFileDetail(DiskModel model) {
        openFileDetail(model, false);
    }

    /**
     * The detail screen receives the model, the save-button flag and, for shared content, the
     * share link and model; if it returns DELETE_SUCCESS the model is removed from the loaded rows
     * without a refetch.
     */
    protected void openFileDetail(final DiskModel model, boolean isShowSaveBtn) {
        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2DetailFragment.class);
        if (shareModel != null) {
            intent.putExtra("shareLink", shareModel.getLink());
            intent.putExtra("shareModel", shareModel);
        }
        intent.putExtra("diskModel", model);
        intent.putExtra("isShowSaveBtn", isShowSaveBtn);
        BaseActivity activity = getBaseActivity();
        activity.startActivityForResult(intent, activity.new ActivityResultAction(){
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode == Disk2DetailFragment.DELETE_SUCCESS) {     // 删除
                    listView.getDataList().remove(model);
                    listView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The folder id is both the fragment tag and the back-stack name, so back navigation pops the
     * child; commitAllowingStateLoss lets the push go through even after state has been saved, at
     * the cost of that push not being kept in saved state.
     */
    protected void pushChildFragment(String id, Disk2FileListFragment childF) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        ft.add(R.id.fragment_layout, childF, id);
        ft.addToBackStack(id);
        ft.commitAllowingStateLoss();
    }

    protected Integer getItemViewType(Object obj){
        // 0 for file rows, null for anything else so that the base adapter decides.
        if(obj instanceof DiskModel){
            return 0;
        }
        return null;
    }

    protected Integer getViewTypeCount(){
        return null;
    }

    public Method.Action1<Disk2ItemView> getOnBindingDiskItemViewListener() {
        return onBindingDiskItemViewListener;
    }

    public void setOnBindingDiskItemViewListener(Method.Action1<Disk2ItemView> onBindingDiskItemViewListener) {
        this.onBindingDiskItemViewListener = onBindingDiskItemViewListener;
    }

    public void setOnDiskModelSelectedListener(Method.Func2<DiskModel, Boolean, Boolean> listener) {
        this.onDiskModelSelectedListener = listener;
    }

    public Method.Action1<List<DiskModel>> getOnInitDiskModelListener() {
        return onInitDiskModelListener;
    }

    public void setOnInitDiskModelListener(Method.Action1<List<DiskModel>> onInitDiskModelListener) {
        this.onInitDiskModelListener = onInitDiskModelListener;
    }

    public String getCurrentDirectory() {
        return currentDirectory;
    }

    public void setCurrentDirectory(String currentDirectory) {
        this.currentDirectory = currentDirectory;
    }

    public String getCurrentDirectoryId() {
        return currentDirectoryId;
    }

    public void setCurrentDirectoryId(String currentDirectoryId) {
        this.currentDirectoryId = currentDirectoryId;
    }

    public DiskModel getCurrentDirectoryModel() {
        return currentDirectoryModel;
    }

    public void setCurrentDirectoryModel(DiskModel currentDirectoryModel) {
        this.currentDirectoryModel = currentDirectoryModel;
    }

    public boolean isUploadAble() {
        return uploadable;
    }

    public void setIsUploadAble(boolean isUploadAble) {
        uploadable = isUploadAble;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean isOrderable() {
        return isOrderable;
    }

    public void setOrderable(boolean orderable) {
        isOrderable = orderable;
    }

    public boolean isHasSearchBar() {
        return hasSearchBar;
    }

    public void setHasSearchBar(boolean hasSearchBar) {
        this.hasSearchBar = hasSearchBar;
    }

    public void setOperateMode(OperateMode operateMode) {
        this.operateMode = operateMode;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public DiskShareModel getShareModel() {
        return shareModel;
    }

    public void setShareModel(DiskShareModel shareModel) {
        this.shareModel = shareModel;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static void setSortType(Context context, String typeStr) {
        SharedPreferences shared = context.getSharedPreferences(DISK_SORT_SP_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the new order is stored before the method returns.
        shared.edit().putString(DISK_SORT_SP_KEY_NAME, typeStr).commit();
    }


    protected String getOrders() {
        SharedPreferences shared = getBaseActivity().getSharedPreferences(DISK_SORT_SP_NAME, Context.MODE_PRIVATE);
        // null until a sort has been chosen through sortList.
        return shared.getString(DISK_SORT_SP_KEY_NAME, null);
    }

    public PageRefreshListView getListView() {
        return listView;
    }

    /**
     * Offers four sort choices and builds a JSON array that always sorts by type ascending first,
     * then by the chosen key; e.g. picking time yields
     * [{"by":"type","ascending":true},{"by":"modifiedTime","ascending":false}]. The string goes to
     * the callback and is then saved as the new order.
     */
    public static void sortList(final Context context, final Method.Action1<String> action) {
        final ActionSheet actionSheet = new ActionSheet(context);
        final String[] sorts = {UITools.getLocaleTextResource(R.string.sort_by_name),
                UITools.getLocaleTextResource(R.string.sort_by_size),
                UITools.getLocaleTextResource(R.string.sort_by_time),
                UITools.getLocaleTextResource(R.string.sort_by_type)
        };
        actionSheet.show(sorts, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer o) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject typeObject = new JSONObject();
                    typeObject.put("by", "type");
                    typeObject.put("ascending", true);
                    jsonArray.put(typeObject);
                    // jsonObject is added while still empty and filled afterwards; the array holds
                    // the reference, so toString sees the filled values.
                    jsonArray.put(jsonObject);
                    // The pick is matched by comparing label text with the localized labels, so
                    // the four labels must be distinct.
                    if (sorts[o].equals(UITools.getLocaleTextResource(R.string.sort_by_name))) {
                        jsonObject.put("by", "name");
                        jsonObject.put("ascending", true);
                    } else if (sorts[o].equals(UITools.getLocaleTextResource(R.string.sort_by_size))) {
                        jsonObject.put("by", "size");
                        jsonObject.put("ascending", true);
                    } else if (sorts[o].equals(UITools.getLocaleTextResource(R.string.sort_by_time))) {
                        jsonObject.put("by", "modifiedTime");
                        // Time is the only descending key, so the newest items come first.
                        jsonObject.put("ascending", false);
                    } else if (sorts[o].equals(UITools.getLocaleTextResource(R.string.sort_by_type))) {
                        jsonObject.put("by", "ext");
                        jsonObject.put("ascending", true);
                    }
                    String type = jsonArray.toString();
                    if (action != null) action.invoke(type);
                    setSortType(context, type);
                    actionSheet.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public List<Object> getAllData() {
        // null before initList has created the list.
        if (listView == null) return null;
        return listView.getDataList();
    }

    @Override
    public void notifyDataChanged() {
        // Does nothing before initList has created the list.
        if (listView == null) return;
        listView.getAdapter().notifyDataSetChanged();
    }
}
