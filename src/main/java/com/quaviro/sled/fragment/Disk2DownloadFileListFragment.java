/*
 * Lists the download tasks that belong to one parent task, which arrives in the intent extra
 * "model". File tasks and folder tasks get different row views. While the fragment is attached, it
 * listens on the local broadcast bus for download start and complete events. It redraws when the
 * event's task id appears among the parent's child ids. Each row has a long-press menu whose
 * delete entry removes that task and then reloads the list.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.Disk2DownloadDirItemView;
import com.quaviro.sled.view.Disk2DownloadFileItemView;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Disk2DownloadFileListFragment extends CMBaseFragment {

    protected View backView;
    protected ViewGroup listLayout;
    protected PageRefreshListView listView;
    protected PageRefreshListView.BaseAdapter adapter;

    /**
     * The parent task read from the intent in onViewCreated; it is used both to load the child
     * rows and to filter broadcasts.
     */
    protected DownloadDiskTaskModel parentModel;

    protected BroadcastReceiver notifyDataSetChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // With no child ids, no row can be affected, so the broadcast is ignored.
            if(TextUtils.isEmpty(parentModel.getChildrenIds()))
                return;

            // The broadcast carries the changed task as the serializable extra "model". A redraw
            // is requested only when that task's id appears in the parent's child-id text, so
            // downloads in other folders leave this list alone.
            DownloadDiskModel diskModel = (DownloadDiskModel)intent.getSerializableExtra("model");
            if(parentModel.getChildrenIds().contains(diskModel.getId()))
                adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_download_file_list_fragment, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Download start and download complete events share one receiver; it is registered on
        // attach and unregistered on detach, so the registration follows the attach/detach pair.
        IntentFilter intentFilter = new IntentFilter("DISK_SDK_DOWNLOAD_START_ACTION");
        intentFilter.addAction("DISK_SDK_DOWNLOAD_COMPLETE_ACTION");
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(notifyDataSetChangedReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(notifyDataSetChangedReceiver);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        listLayout = (ViewGroup)findViewById(R.id.list_layout);

        initListView();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The list view is built in code as a PageRefreshListView subclass whose loadDataing returns
     * the tasks whose parent id matches parentModel, then added to list_layout.
     */
    protected void initListView(){
        listView = new PageRefreshListView(getActivity()) {
            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> dataList = new ArrayList<Object>();
                // loadDataing reads parentModel, so loadData has to run only after onViewCreated
                // has set it.
                dataList.addAll(DownloadDiskTaskModel.getTaskListByParentId(parentModel.getId()));
                return dataList;
            }
        };
        // A page size of Integer.MAX_VALUE lets a single page hold every child task.
        listView.setPageSize(Integer.MAX_VALUE);
        listLayout.addView(listView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // parentModel has to be read from the intent before the title is set and before the
        // loadData call at the end of this method.
        parentModel = (DownloadDiskTaskModel)getIntent().getSerializableExtra("model");
        headBarTitleView.setText(parentModel.getName());

        listView.setAdapter(adapter = listView.new BaseAdapter() {
            @Override
            protected int getPaddingLeftDip() {
                return 65;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {

                // When the base adapter returns a view of its own, that view is used unchanged;
                // only task rows are built below.
                View targetView = super.getView2(position, convertView, parent);
                if(targetView != null)
                    return targetView;

                Object obj = getItem(position);

                switch (getItemViewType(position)){
                    case 0: {
                        final DownloadDiskTaskModel downloadDiskFileModel = (DownloadDiskTaskModel)obj;
                        // The list hands back a recycled row only for the same view type, so this
                        // cast matches the type chosen in getItemViewType.
                        if (convertView == null)
                            convertView = new Disk2DownloadFileItemView(getActivity());
                        Disk2DownloadFileItemView fileItemView = (Disk2DownloadFileItemView) convertView;
                        // The context-menu listener is set again on every bind, so a recycled row
                        // deletes the task it now shows, not the one it showed before.
                        fileItemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                                contextMenu.add(getString2( R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem MenuItem) {
                                        // Deletion takes the task id and parent id; once Disk2Util
                                        // reports completion, loadData reloads the list so the
                                        // removed row disappears.
                                        Disk2Util.deleteDownloadTask(getActivity(), downloadDiskFileModel.getId(), downloadDiskFileModel.getParentId(), new Method.Action() {
                                            @Override
                                            public void invoke() {
                                                listView.loadData();
                                            }
                                        });
                                        return true;
                                    }
                                });
                            }
                        });
                        fileItemView.setModel(downloadDiskFileModel);
                    }
                    break;
                    case 3:{
                        final DownloadDiskTaskModel downloadDiskDirModel = (DownloadDiskTaskModel)obj;
                        if (convertView == null)
                            convertView = new Disk2DownloadDirItemView(getActivity());
                        Disk2DownloadDirItemView dirItemView = (Disk2DownloadDirItemView) convertView;
                        dirItemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                                contextMenu.add(getString2( R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem MenuItem) {
                                        Disk2Util.deleteDownloadTask(getActivity(), downloadDiskDirModel.getId(), downloadDiskDirModel.getParentId(), new Method.Action() {
                                            @Override
                                            public void invoke() {
                                                listView.loadData();
                                            }
                                        });
                                        return true;
                                    }
                                });
                            }
                        });
                        dirItemView.setModel(downloadDiskDirModel);
                    }
                    break;

                }

                return convertView;
            }

            @Override
            public int getItemViewType(int position){
                Object obj = getItem(position);

                // Task type "F" selects the file row (type 0), any other task type selects the
                // folder row (type 3), and items that are not tasks keep the base adapter's type.
                if(obj instanceof DownloadDiskTaskModel){
                    DownloadDiskTaskModel downloadDiskModel = (DownloadDiskTaskModel)obj;
                    if("F".equals(downloadDiskModel.getType()))
                        return 0;
                    else
                        return 3;
                }

                return super.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                // One extra type is declared on top of the base adapter's own count for the task
                // rows added here.
                return super.getViewTypeCount() + 1;
            }
        });

        // The first load runs after the adapter is attached, so the loaded rows have an adapter to
        // bind to.
        listView.loadData();
    }
}
