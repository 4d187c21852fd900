/*
 * Shows a list of FileBean items for a path and routes taps on them to subclass hooks chosen by an
 * operation type. A caller first sets the context, path, title and types through setting, and
 * onCreateView then starts loadData. loadData shows a progress dialog, runs the subclass's
 * initData on a background thread, copies the result into dataList on the UI thread and posts a
 * success or fail message to mHandler. The handler switches between the list and the empty-result
 * layout and rebuilds the adapter, whose item clicks come back to onClick.
 */
package com.quaviro.sled.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.adapter.FileListAdapter;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonListView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends Fragment implements FileListAdapter.OnItemClickListener {
    /**
     * Set only by setting; bindProgressDialog and the adapter both use it, so setting must run
     * before the first load.
     */
    protected Context mContext;

    protected LinearLayout rootView;

    protected ProgressDialog mProgressDialog;

    /**
     * The adapter is given this same list; each load clears and refills it on the UI thread rather
     * than replacing it, so the adapter keeps seeing current data.
     */
    protected List<FileBean> dataList = new ArrayList<FileBean>();

    //要加载的路径
    protected String path;

    private static final int REQUEST_DISKDATA_FAIL = 0;

    private static final int REQUEST_DISKDATA_SUCCESS = 1;

    protected LinearLayout resultLlyt;

    protected CommonListView listView;

    protected FileListAdapter adapter;

    /**
     * Read from the activity intent in onViewCreated; together with operateType 4 it decides
     * between multi-selection and single choice.
     */
    protected boolean isMulti;

    protected OnFileItemClick onFileItemClick;

    protected int curBrowseType;

    /**
     * Picks the branch in onClick for non-folder rows, values 0 to 5 as the branch comments
     * describe; any other value makes such a tap do nothing.
     */
    protected int operateType;

    protected String browseLoactionType;

    protected String mime;

    protected TextView titleTv;

    /**
     * Inflates with the application context when the object is constructed, so listView and
     * resultLlyt exist before onCreateView; onCreateView returns this same rootView each time.
     */
    public BaseListFragment() {
        LayoutInflater mInflater = LayoutInflater.from(CMBaseApplication.Instance);
        rootView = (LinearLayout) mInflater.inflate(R.layout.disk_list_fragment, null);
        listView = (CommonListView) rootView.findViewById(R.id.list_view);
        resultLlyt =(LinearLayout) rootView.findViewById(R.id.result_llyt) ;
        ViewUtil.initListViewStyle(listView);
        // The empty listener still makes the result layout clickable, so taps on it are consumed
        // without effect.
        resultLlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * 访问磁盘各项数据完成后取消对话框，刷新适配器
     */
    private void updateAdapter() {
        // Runs after both success and failure, so the dialog opened by loadData closes either way,
        // and the adapter is rebuilt even for an empty list.
        mProgressDialog.dismiss();
        if (getActivity().isFinishing())
            return;
        setAdapter();
    }

    /**
     * Must be called before the view is created: onCreateView loads path at once and
     * bindProgressDialog builds its dialog from context.
     */
    public void setting(Context context, TextView title_tv,
                        String path, int cur_browse_type, String browseLoactionType, int operate_type) {

        mContext = context;
        this.path = path;
        this.curBrowseType = cur_browse_type;
        this.browseLoactionType = browseLoactionType;
        this.titleTv = title_tv;
        this.operateType = operate_type;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView.setBackgroundColor(Color.WHITE);
        // Every creation of the view triggers a fresh load of the current path.
        loadData(path);

        return rootView;
    }

    public void refresh() {
        if(adapter !=null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Notifies the current adapter and then scrolls to the first row; each step is skipped while
     * its target is still null.
     */
    public void refreshToTop() {
        if(adapter !=null) {
            adapter.notifyDataSetChanged();
        }
        if(listView !=null) {
            listView.setSelection(0);
        }
    }

    private void setAdapter() {
        // A new adapter is built on every load; the anonymous subclass runs the adapter's own
        // binding first and then the subclass hook, so subclasses adjust rows after the default
        // binding.
        adapter = new FileListAdapter(mContext, this, this.dataList, this.browseLoactionType, this.operateType){
            @Override
            protected void onBindView(FileListAdapter.ViewHolder mHolder, FileBean bean) {
                super.onBindView(mHolder, bean);
                BaseListFragment.this.onBindView(mHolder, bean);
            }
        };
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to false when the hosting activity's intent carries no isMulti extra.
        isMulti = getActivity().getIntent().getBooleanExtra("isMulti", false);
    }

    public void bindProgressDialog(String message) {

        // The dialog is created once and reused; later calls only reset title and message and show
        // it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle(UITools.getLocaleTextResource(R.string.please_wait));
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    // 打开listview中的文件项
    @Override
    public void onClick(View view, FileListAdapter.ViewHolder mHolder, int position) {
        // Example: a row with file_type 0 goes only to onFileItemClick, and is ignored if none is
        // set; a row of another type with operateType 4 goes to onFileBeanSelected when isMulti is
        // true, else to dealOperateChoiceType.
        FileBean itemBean = dataList.get(position);
        //点击文件夹，进入文件夹
        if (itemBean.getFile_type() == 0) {
            if (onFileItemClick != null) {
                onFileItemClick.onClick(view, itemBean);
            }
        } else {
            //文件夹浏览操作类型
            if (operateType == 0) {
                dealOperateBrowseType(itemBean);
            }
            //转发文件到群组/聊天
            else if (operateType == 1) {
                dealOperateSendMsgType(itemBean);
            }
            //保存到磁盘
            else if (operateType == 2) {
                dealOperateSaveType();
            }
            // 只做查看权限
            else if (operateType == 3) {
                dealOperateLookType();
            }
            // 选择文件请求类型
            else if (operateType == 4) {
                //可以多选文件
                if (isMulti) {
                    onFileBeanSelected(mHolder, itemBean);
                }
                //只能选中一个文件
                else {
                    dealOperateChoiceType(itemBean);
                }

            }
            // 上传文件到服务器
            else if (operateType == 5) {
                dealOperateUpLoadType(itemBean);
            }
        }
    }

    protected abstract void onBindView(FileListAdapter.ViewHolder mHolder, FileBean bean);

    protected abstract void dealOperateChoiceType(FileBean itemBean);

    protected abstract void dealOperateLookType();

    protected abstract void dealOperateSaveType();

    protected abstract void dealOperateSendMsgType(FileBean itemBean);

    protected abstract void dealOperateBrowseType(FileBean itemBean);

    protected abstract void dealOperateUpLoadType(FileBean itemBean);

    protected abstract void onFileBeanSelected(FileListAdapter.ViewHolder holder, FileBean itemBean);

    /**
     * Records the new path as current, so the no-argument overload later reloads it.
     */
    public void updateListFragment(String path) {
        loadData(path);
    }

    public void updateListFragment() {

        loadData(path);
    }

    public interface OnFileItemClick {
        void onClick(View view, FileBean bean);
    }

    /**
     * Both cases stop early once the activity is finishing; otherwise they show either the list or
     * the result layout, then close the dialog and rebuild the adapter.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REQUEST_DISKDATA_SUCCESS:
                    if (getActivity().isFinishing())
                        return;
                    resultLlyt.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    updateAdapter();
                    break;
                case REQUEST_DISKDATA_FAIL:
                    if (getActivity().isFinishing())
                        return;
                    listView.setVisibility(View.GONE);
                    resultLlyt.setVisibility(View.VISIBLE);
                    updateAdapter();
                    break;
            }
        }
    };

    private void loadData(final String path) {
        this.path = path;
        bindProgressDialog(UITools.getLocaleTextResource(R.string.being_loading_data));
        new Thread(){
            @Override
            public void run() {

                // initData runs off the UI thread, so subclasses may block there for disk or
                // network work but must not touch views.
                final List<FileBean> list = initData(path);
                // If the fragment is no longer attached when the data arrives, the result is
                // dropped.
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is changed only on the UI thread, which keeps it consistent
                        // with what the adapter reads.
                        dataList.clear();
                        dataList.addAll(list);
                        // An empty result counts as failure and shows the result layout instead of
                        // the list.
                        if(dataList!=null&&dataList.size()>0){
                            mHandler.sendEmptyMessage(REQUEST_DISKDATA_SUCCESS);
                        }else{
                            mHandler.sendEmptyMessage(REQUEST_DISKDATA_FAIL);
                        }
                    }
                });
            }
        }.start();
    }

    protected abstract List<FileBean> initData(String path);

    public void setOnFileItemClick(OnFileItemClick onFileItemClick) {
        this.onFileItemClick = onFileItemClick;
    }
}
