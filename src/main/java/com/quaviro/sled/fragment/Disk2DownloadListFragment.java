/*
 * Shows the download transfer list as two groups, tasks still downloading and tasks already
 * downloaded, each led by a header row holding its count. onCreateView2 builds the list view whose
 * loader flattens both groups into one list of header markers and task models, and onViewCreated
 * installs the adapter that picks a row view per item and then starts the first load. A local
 * broadcast receiver, registered in onAttach and removed in onDetach, reloads the list when a
 * download starts or completes for a known task. Each task row offers a delete item in its context
 * menu, which deletes the task and reloads.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DownloadDiskModel;
import com.quaviro.sled.model.DownloadDiskTaskModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.Disk2DownloadDirItemView;
import com.quaviro.sled.view.Disk2DownloadFileItemView;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Disk2DownloadListFragment extends CMBaseFragment {
    protected PageRefreshListView listView;
    protected PageRefreshListView.BaseAdapter adapter;
    /**
     * Each header marker is a distinct object made by new String(), because getView2 tells the two
     * headers apart by identity (==); two empty string literals would be the same interned object
     * and both rows would match the first branch.
     */
    protected String unFinishedHeadObject = new String();
    protected String finishedHeadObject = new String();

    /**
     * Set to the last element of the unfinished list on every load that finds any; a load with no
     * unfinished tasks leaves the previous value in place.
     */
    protected DownloadDiskTaskModel lastUnFinishedDiskModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PageRefreshListView(getActivity()){
            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> data = new ArrayList<Object>();
                List<DownloadDiskTaskModel> unFinishedList = DownloadDiskTaskModel.getRootUnFinishedList();
                if(unFinishedList != null && unFinishedList.size() > 0){
                    data.add(unFinishedHeadObject);
                    data.addAll(unFinishedList);
                    lastUnFinishedDiskModel = unFinishedList.get(unFinishedList.size() -1);
                }

                List<DownloadDiskTaskModel> finishedList = DownloadDiskTaskModel.getRootFinishedList();
                if(finishedList != null && finishedList.size() > 0){
                    data.add(finishedHeadObject);
                    data.addAll(finishedList);
                }

                return data;
            }
        };

        // The loader ignores paging and returns every task at once, so the page size is set to the
        // largest int.
        listView.setPageSize(Integer.MAX_VALUE);

        return listView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Listens for both the download start and the download complete action; the registration
        // is tied to the application-wide instance and must be paired with the unregister in
        // onDetach.
        IntentFilter intentFilter = new IntentFilter("DISK_SDK_DOWNLOAD_START_ACTION");
        intentFilter.addAction("DISK_SDK_DOWNLOAD_COMPLETE_ACTION");
        LocalBroadcastManager.getInstance(BaseApplication.Instance)
                .registerReceiver(reloadReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(BaseApplication.Instance)
                .unregisterReceiver(reloadReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(adapter = listView.new BaseAdapter(){
            @Override
            protected int getPaddingLeftDip() {
                return 65;
            }

            @Override
            public int getViewTypeCount() {
                // Two extra view types cover the file rows (3) and the folder rows (4) returned
                // below; header strings fall through to the base type, which getView2 handles as
                // case 0.
                return super.getViewTypeCount() + 2;
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = getItem(position);
                if(obj instanceof DownloadDiskModel){
                    DownloadDiskModel downloadDiskModel = (DownloadDiskModel) obj;
                    // A model whose type is "F" is drawn as a file row (type 3); any other
                    // download model is drawn as a folder row (type 4).
                    if("F".equals(downloadDiskModel.getType())) {
                        return 3;
                    } else {
                        return 4;
                    }
                }
                return super.getItemViewType(position);
            }

            @Override
            public View getView2(final int position, View convertView, ViewGroup parent) {
                // The base adapter gets the first chance to supply the row; when it returns a
                // view, that view is used unchanged.
                View view =  super.getView2(position, convertView, parent);
                if(view != null) return view;

                final Object obj = getItem(position);
                switch (getItemViewType(position)){
                    case 3:
                        final DownloadDiskModel downloadDiskFileModel = (DownloadDiskModel) obj;
                        if(convertView == null){
                            convertView = new Disk2DownloadFileItemView(getActivity());
                        }

                        final Disk2DownloadFileItemView fileItemView = (Disk2DownloadFileItemView) convertView;
                        // The menu listener is set again on every bind, so a recycled row view
                        // always deletes the task it currently shows rather than the one it showed
                        // before.
                        fileItemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                menu.add(getString2(R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // The list is reloaded only in the completion callback,
                                        // after the delete has finished, so the removed task does
                                        // not reappear from stale data.
                                        Disk2Util.deleteDownloadTask(getActivity(), downloadDiskFileModel.getId(), null, new Method.Action() {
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
                        break;
                    case 4:
                        final DownloadDiskTaskModel downloadDiskDirModel = (DownloadDiskTaskModel) obj;
                        if(convertView == null){
                            convertView = new Disk2DownloadDirItemView(getActivity());
                        }
                        Disk2DownloadDirItemView dirItemView = (Disk2DownloadDirItemView) convertView;
                        dirItemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                menu.add(getString2(R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        Disk2Util.deleteDownloadTask(getActivity(), downloadDiskDirModel.getId(), null, new Method.Action() {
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
                        break;
                    case 0:
                        if(convertView == null) {
                            convertView = inflater.inflate(R.layout.disk2_transport_group_head_view, null);
                        }
                        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                        // Header counts come from separate count queries, not from the sizes of
                        // the lists loaded into the adapter.
                        if(obj == unFinishedHeadObject) {
                            int count = DownloadDiskTaskModel.getRootUnFinishedCount();
                            textView.setText(StringUtil.format(getString2(R.string.downloading), count + ""));
                        }else if(obj == finishedHeadObject){
                            int count = DownloadDiskTaskModel.getRootFinishedCount();
                            textView.setText(StringUtil.format(getString2(R.string.already_download), count + ""));
                        }
                        break;
                }

                return convertView;
            }
        });
        listView.loadData();
    }

    /**
     * Reads the download model from the "model" extra and reloads only when a task with that id is
     * found, so broadcasts for ids with no stored task leave the list untouched.
     */
    protected BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadDiskModel diskModel = (DownloadDiskModel) intent.getSerializableExtra("model");
            DownloadDiskTaskModel taskModel = DownloadDiskTaskModel.getTask(diskModel.getId(), null);
            if(taskModel != null)
                listView.loadData();
        }
    };
}
