/*
 * Base class for file-manager screens that subclasses fill in through abstract hooks.
 * onCreateView2 reads "operate_type" from the host intent and stores either the "targetId" extra
 * (type 1) or the "save_path" extra (type 2) in static fields. initViews finds the header and
 * multi-select views, shows the multi-select bar when the "isMulti" extra is true, then calls
 * setViews. initListeners calls setListeners and then wires the multi-select OK and cancel
 * buttons. copyFile shows a progress dialog before handing the path to dealCopyOperate, and
 * showCopyDialog leads to dealCoverOperate.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;

import java.util.ArrayList;

/**
 * 文件管理器
 *
 */
public abstract class FileManagerBaseFragment extends CMBaseFragment {

    /**
     * 1.文件转发， 2.保存文件
     */
    public int operateType;

    /**
     * Static, so one value is shared by every instance and outlives the fragment; it is written
     * only when operate_type is 1, otherwise the last value stays.
     */
    public static String currTalkWithId;
    /**
     * Also static, and written only when operate_type is 2.
     */
    public static String savePath;
    protected boolean isMulti = false;

    protected TextView multiOkView;
    protected View multiCancelView;
    protected View multiLayout;
    /**
     * The getFile_path value of each entry becomes one element of the "paths" result, in list
     * order.
     */
    protected ArrayList<FileBean> fileSelectedList = new ArrayList<>();

    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which leaves both static fields untouched.
        operateType = intent.getIntExtra("operate_type", 0);
        switch (operateType) {
            case 1:
                currTalkWithId = intent.getStringExtra("targetId");
                break;
            case 2:
                savePath = intent.getStringExtra("save_path");
                break;
            default:
                break;
        }
        return inflater.inflate(R.layout.activity_main_layout, null);
    }

    public TextView titleTv;
    public ImageView backImg;
    public ImageView moreImg;
    public Button okBtn;
    public LinearLayout resultLlyt;
    /**
     * Created on first use by bindProgressDialog and reused by later calls.
     */
    public ProgressDialog mProgressDialog;


    protected void initViews() {
        super.initViews();
        titleTv = (TextView) findViewById(R.id.head_bar_title_view);
        backImg = (ImageView) findViewById(R.id.back_img);
        moreImg = (ImageView) findViewById(R.id.more_img);
        okBtn = (Button) findViewById(R.id.ok_btn);
        resultLlyt = (LinearLayout) findViewById(R.id.result_llyt);
        multiLayout = findViewById(R.id.multi_layout);
        multiOkView = (TextView) findViewById(R.id.multi_ok_view);
        multiCancelView = findViewById(R.id.multi_cancel_view);

        // Read before setViews runs, so subclasses see the final isMulti value.
        isMulti = getIntent().getBooleanExtra("isMulti", false);
        multiLayout.setVisibility(isMulti ? View.VISIBLE : View.GONE);

        setViews();
    }

    protected void initListeners() {
        super.initListeners();

        // Runs before the base listeners are set, so if a subclass also sets click listeners on
        // multiOkView or multiCancelView, the ones below replace them.
        setListeners();

        multiOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection shows a toast and keeps the screen open.
                if(fileSelectedList.isEmpty()) {
                    BaseApplication.Instance.postToast(R.string.please_select_file, Toast.LENGTH_SHORT);
                } else {

                    String [] paths = new String[fileSelectedList.size()];
                    for (int i = 0; i < paths.length; i++) {
                        paths[i] = fileSelectedList.get(i).getFile_path();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("paths", paths);
                    setResult(Activity.RESULT_OK, intent);
                    FileManagerBaseFragment.this.finish();
                }
            }
        });

        multiCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                FileManagerBaseFragment.this.finish();
            }
        });
    }

    /**
     * Resets the title and message on the one shared dialog each time and shows it; only outside
     * touches are blocked from cancelling it, and nothing in this class dismisses it.
     */
    protected void bindProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 设置布局
     */
    protected abstract void setLayoutView();

    /**
     * 设置控件
     */
    protected abstract void setViews();

    /**
     * 设置控件监听事件
     */
    protected abstract void setListeners();

    protected abstract void initMainFragment(String mineType, String rootPath,
                                             int operateType, String targetId, int fileType);

    /**
     * 文件已存在时提示是否覆盖
     */
    public void showCopyDialog(final String path) {
        // The callback ignores its String argument and calls dealCoverOperate with the path
        // captured here.
        new CommonDialog(getActivity()).showCommonDialog(UITools.getLocaleTextResource(
                R.string.hint_message), UITools
                .getLocaleTextResource(R.string.have_exist_file_whether_cover),
                new Method.Action1<String>() {
                    @Override
                    public void invoke(String remark) {
                        dealCoverOperate(path);
                    }
                });
    }

    /**
     * 保存文件
     */
    public void copyFile(final String path) {
        // The dialog is shown before dealCopyOperate starts, and dismissing mProgressDialog when
        // the copy ends is left to that implementation.
        bindProgressDialog(UITools.getLocaleTextResource(R.string.being_save_file));
        dealCopyOperate(path);
    }


    /**
     * 选择保存路径之后的操作
     */
    protected abstract void dealCopyOperate(String path);

    /**
     * 覆盖操作
     */
    protected abstract void dealCoverOperate(String path);

}
