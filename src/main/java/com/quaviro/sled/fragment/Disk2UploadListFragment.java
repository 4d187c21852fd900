/*
 * Lists the upload records in two groups, unfinished and then finished, each led by a header row
 * that shows a count. The two headers are distinct String objects that the adapter tells apart by
 * identity and renders as view type 3. A local broadcast receiver is registered in onAttach and
 * removed in onDetach. It turns bursts of upload-success broadcasts into a single reload after one
 * second. Each upload row offers re-upload when its state is error and delete in all states,
 * through a context menu. Tapping a finished row fetches the remote file info on a worker thread
 * and opens a detail screen.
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
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.Disk2UploadItemView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class Disk2UploadListFragment extends CMBaseFragment {

	protected PageRefreshListView listView;
    protected PageRefreshListView.BaseAdapter adapter;
    /**
     * Built with new String() rather than a literal so that the two headers are separate objects;
     * equal string literals are interned to one object, which would make the identity checks in
     * getView2 unable to tell the headers apart.
     */
    protected String unFinishedHeadObject = new String();
    protected String finishedHeadObject = new String();
    /**
     * Reassigned to the last unfinished record on each load that finds any; a load with none
     * leaves the previous value in place.
     */
    protected UploadDiskModel lastUnFinishedDiskModel;

    /**
     * True from the moment a refresh is scheduled until it runs. Broadcasts in that window are
     * dropped, because the pending reload will read their changes; for example, three success
     * broadcasts within one second give one reload.
     */
    protected boolean waitLoading = false;
    protected BroadcastReceiver uploadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(waitLoading){
                return;
            }
            // The one-second delay lets further uploads finish before the list is read again.
            BaseApplication.uiHandler.postDelayed(refreshRunnable, 1000);// 延迟1秒刷新
            waitLoading = true;
        }
    };
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            listView.loadData();
            // Cleared only after loadData is called, so a broadcast that arrives during the reload
            // schedules a new one.
            waitLoading = false;
        }
    };
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PageRefreshListView(getActivity()) {
            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                // The result is one flat list: a header, the unfinished records, a header, the
                // finished records. A group with no records adds no header, so 2 unfinished and 0
                // finished records give 3 rows.
                List<Object> result = new ArrayList<>();

                List<UploadDiskModel> modelList = UploadDiskModel.getUnFinishedList();
                if(modelList.size() > 0){
                    result.add(unFinishedHeadObject);
                    result.addAll(modelList);

                    lastUnFinishedDiskModel = modelList.get(modelList.size() - 1);
                }

                modelList = UploadDiskModel.getFinishedList();
                if(modelList.size() > 0){
                    result.add(finishedHeadObject);
                    result.addAll(modelList);
                }
                return result;
            }
        };
        // Page size is set to Integer.MAX_VALUE because loadDataing returns every record at once
        // rather than one page.
        listView.setPageSize(Integer.MAX_VALUE);
        return listView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver is registered with LocalBroadcastManager on the application context, so it
        // gets only in-process broadcasts; onDetach undoes this registration.
        IntentFilter intentFilter = new IntentFilter("DISK_SDK_UPLOAD_SUCCESS_ACTION");
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(uploadSuccessReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(uploadSuccessReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(adapter = listView.new BaseAdapter() {

            @Override
            protected int getPaddingLeftDip() {
                return 65;
            }

            @Override
            public View getView2(final int position, View convertView, ViewGroup parent) {
                // Rows that the base adapter renders itself come back non-null and are returned as
                // they are; only rows it leaves null are built here.
                View view = super.getView2(position, convertView, parent);
                if(view != null)
                    return view;
                Object item = getItem(position);
                switch (getItemViewType(position)){
                    case 0: // 上传条目
                        final UploadDiskModel uploadDiskModel = (UploadDiskModel) item;
                        if(convertView == null){
                            convertView = new Disk2UploadItemView(getActivity());
                        }
                        final Disk2UploadItemView itemView = (Disk2UploadItemView)convertView;
                        // Both listeners are set again on every bind, so their closures use the
                        // model for the current position even when convertView is a recycled row.
                        itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                // Re-upload is offered only for records whose state is
                                // STATE_ERROR; delete is always offered.
                                if(UploadDiskModel.STATE_ERROR == uploadDiskModel.getState()){
                                    menu.add(getString2(R.string.re_upload))
                                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                                @Override
                                                public boolean onMenuItemClick(MenuItem item) {
                                                    itemView.upload();
                                                    return true;
                                                }
                                            });
                                }
                                menu.add(getString2(R.string.delete))
                                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                // A record that has a remote id is deleted by that
                                                // id; otherwise it is deleted by its local path and
                                                // target folder pair. The list is then reloaded to
                                                // drop the row and update the header counts.
                                                if(!TextUtils.isEmpty(uploadDiskModel.getRefDiskId()))
                                                    UploadDiskModel.delete(uploadDiskModel.getRefDiskId());
                                                else
                                                    UploadDiskModel.delete(uploadDiskModel.getLocalPath(), uploadDiskModel.getTargetDir());
                                                listView.loadData();
                                                return true;
                                            }
                                        });
                            }
                        });
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Rows that have not finished uploading ignore taps, because only
                                // a finished record has a remote file to open.
                                if(uploadDiskModel.getState() != UploadDiskModel.STATE_FINISHED)
                                    return;
                                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage(getString2(R.string.get_file_msg));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                new Thread() {
                                    Exception ex;
                                    DiskModel diskModel;
                                    @Override
                                    public void run() {
                                        try {
                                            // The remote file is looked up by the record's
                                            // refDiskId, off the main thread.
                                            diskModel = DiskSdkClient.getInstance().getFileInfo(uploadDiskModel.getRefDiskId(), true);
                                        } catch (Exception e) {
                                            ex = e;
                                            e.printStackTrace();
                                        }
                                        BaseApplication.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(ex == null){
                                                    progressDialog.dismiss();
                                                    // The model is marked as neither downloadable nor
                                                    // deletable before it is passed to the detail
                                                    // screen.
                                                    diskModel.setDownloadAble(false);
                                                    diskModel.setDeleteAble(false);

                                                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2DetailFragment.class);
                                                    intent.putExtra("diskModel", diskModel);
                                                    BaseActivity activity = (BaseActivity) getActivity();
                                                    activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                                                        @Override
                                                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                                                            // When the detail screen reports DELETE_SUCCESS, the
                                                            // local record is deleted and the row is removed
                                                            // from the data list in memory without a reload; the
                                                            // header count is read again from UploadDiskModel on
                                                            // the next bind.
                                                            if(resultCode == Disk2DetailFragment.DELETE_SUCCESS){
                                                                UploadDiskModel.delete(uploadDiskModel.getLocalPath(), uploadDiskModel.getTargetDir());
                                                                listView.getDataList().remove(uploadDiskModel);
                                                                listView.getAdapter().notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // On failure the dialog shows the exception's
                                                    // message, with the "load failed" text as fallback,
                                                    // and no screen is opened.
                                                    progressDialog.error(CustomException.formatMessage(ex, getString2(R.string.load_failed)),null);
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            }
                        });
                        itemView.setModel(uploadDiskModel);
                        break;
                    case 3: // 分组标题
                        if(convertView == null){
                            convertView = inflater.inflate(R.layout.disk2_transport_group_head_view, null);
                        }
                        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                        // Headers are matched by identity against the two header objects, and each
                        // count is queried from UploadDiskModel at bind time rather than taken
                        // from the list's size.
                        if(item == unFinishedHeadObject){
                            int count = UploadDiskModel.getUnFinishedCount();
                            textView.setText(StringUtil.format(getString2(R.string.being_upload), count));
                        } else if(item == finishedHeadObject){
                            int count = UploadDiskModel.getFinishedCount();
                            textView.setText(StringUtil.format(getString2(R.string.already_upload), count));
                        }
                        break;
                }
                return convertView;
            }

            @Override
            public int getViewTypeCount() {
                // One extra view type is added for the header rows, because Android requires every
                // value returned by getItemViewType to be below this count.
                return super.getViewTypeCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                Object item = getItem(position);
                // Header rows are the only String items in the list, so any String gets type 3 and
                // every other item keeps the base adapter's type.
                if(item instanceof String)
                    return 3;
                return super.getItemViewType(position);
            }
        });
        // First load after the adapter is attached; later loads come from the receiver, from
        // deletes and from the list itself.
        listView.loadData();
    }
}
