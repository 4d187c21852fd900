/*
 * Runs the disk browser as a picker that returns either one model under "model" or a list under
 * "models" through setResult and finish. Launch extras choose single or multiple mode, a size cap
 * and a preselected list. init turns these into operateMode and the selection and binding
 * listeners that the base browser calls. The selection list is shared by the item listener, the
 * select-all toggle, the checkbox binding and the OK label. Navigating to another page clears it.
 * A search result posted on CommonEventBus while the fragment is registered also ends the picker
 * with that model.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.interfaces.IDiskListCommon;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.NoPermissionUseDiskView;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class Disk2SelectFragment extends Disk2MainFragment {
    /**
     * Intent extra keys the caller sets. MAX_SIZE_FLAG defaults to -1, and any value of zero or
     * less means no cap.
     */
    public static final String MULTIPLE_CHOOSE_FLAG = "multiple_choose_flag";
    public static final String MAX_SIZE_FLAG = "max_size_flag";

    public static final String SELECTED_DISK_FILE_MULTIPLE_CHOOSE_FLAG = "selected_disk_file_multiple_choose_flag";

    protected View backView;
    protected View multiLayout;
    protected TextView multiCancelView;
    protected TextView multiOkView;
    protected boolean multipleChoose;
    protected View selectAllView;

    protected int maxSize = -1;

    protected ArrayList<DiskModel> selectDiskModels = new ArrayList<>();

    /**
     * Set by the select-all button and cleared by any single toggle, so the next press of the
     * button selects again instead of clearing.
     */
    protected boolean isCurSelectAll = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // The flags are read before init(), because init picks operateMode from multipleChoose. A
        // missing selected-list extra falls back to an empty list so later calls never meet null.
        multipleChoose = getIntent().getBooleanExtra(MULTIPLE_CHOOSE_FLAG, false);
        maxSize = getIntent().getIntExtra(MAX_SIZE_FLAG, -1);
        selectDiskModels = (ArrayList<DiskModel>) getIntent().getSerializableExtra(SELECTED_DISK_FILE_MULTIPLE_CHOOSE_FLAG);
        if (selectDiskModels == null) {
            selectDiskModels = new ArrayList<>();
        }
        init();
        // Registered here and unregistered in onDestroy, so search results are received only for
        // the fragment's lifetime.
        CommonEventBus.getInstance().registerEventBus(this);
        return inflater.inflate(R.layout.disk2_select_fragment, null);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonEventBus.getInstance().unregisterEventBus(this);
    }
    /**
     * Returns the disk model picked from a search as the result.
     *
     * @param msg
     */
    @Subscribe
    public void onRegisterEventBus(OnSearchResult msg) {
        Intent intent = new Intent();
        intent.putExtra("model", msg.diskModel);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    @Override
    protected void initViews() {
        super.initViews();
        backView = (View) findViewById(R.id.back_view);
        multiLayout = (View) findViewById(R.id.multi_layout);
        multiCancelView = (TextView) findViewById(R.id.multi_cancel_view);
        multiOkView = (TextView) findViewById(R.id.multi_ok_view);
    }

    /**
     * A null permission view is tolerated. Otherwise it is given the same two flags the base class
     * received.
     */
    protected void setHasPermissionToUseDiskView(boolean hasPermission, boolean hasBackView, NoPermissionUseDiskView permissionView) {
        super.setHasPermissionToUseDiskView(hasPermission, hasBackView, permissionView);
        if (permissionView == null) {
            return;
        }
        permissionView.setData(hasPermission, hasBackView);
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
        selectAllView = findViewById(R.id.tv_select_all_view);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the current page exposes IDiskListCommon data. If select-all is
                // active but the selection is already empty, this falls through and selects again
                // rather than clearing nothing.
                if (currentFragment instanceof IDiskListCommon) {
                    IDiskListCommon iDiskListCommon = (IDiskListCommon) currentFragment;
                    if (isCurSelectAll) {  //当前调用的是全选，再次调用就自动变为取消全选
                        if (!selectDiskModels.isEmpty()) { //选中条目大于0的时候才进行取消操作
                            isCurSelectAll = false;
                            selectDiskModels.clear();
                            iDiskListCommon.notifyDataChanged();
                            updateSelectDiskModelsView();
                            return;
                        }
                    }
                    List<Object> datas = iDiskListCommon.getAllData();
                    if (datas == null || datas.isEmpty()) {
                        return;
                    }
                    // Only models with one of the three share flags are eligible. Non-model rows
                    // and unshareable models are skipped.
                    List<DiskModel> diskModels = new ArrayList<DiskModel>();
                    for (int i = 0; i < datas.size(); i++) {
                        Object object = datas.get(i);
                        if (object instanceof DiskModel) {
                            DiskModel diskModel = (DiskModel) object;
                            if (diskModel.isShareAble() || diskModel.isPrivateShareAble() || diskModel.isOpenShareAble()) {
                                diskModels.add(diskModel);
                            }
                        }
                    }
                    if (!diskModels.isEmpty()) {
                        isCurSelectAll = true;
                        selectDiskModels.clear();
                        // The cap keeps the first maxSize eligible items in list order. For
                        // example, 10 eligible models with maxSize 3 select the first 3, and with
                        // maxSize -1 all 10 are selected. If nothing is eligible, the selection
                        // and the flag are left untouched.
                        selectDiskModels.addAll(maxSize > 0 && diskModels.size() > maxSize ? diskModels.subList(0, maxSize) : diskModels);
                        iDiskListCommon.notifyDataChanged();
                        updateSelectDiskModelsView();
                    }
                }
            }
        });
        multiCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
        multiOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The selection list is placed in the result as-is, including any preselected
                // models still in it.
                intent.putExtra("models", selectDiskModels);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Called once here so the OK label shows the preselected count, for example "(2)" appended
        // to the localized OK text, before any tap.
        updateSelectDiskModelsView();
    }

    @Override
    protected void changeCurrentFragment(Fragment f) {
        // On the first call no page is current yet, so the selection passed in by the caller
        // survives. Every later page change discards it.
        if (currentFragment != null) {   //跳页面的时候进行清空
            selectDiskModels.clear();
            isCurSelectAll = false;
            updateSelectDiskModelsView();
        }
        super.changeCurrentFragment(f);
        // The team list page hides select-all. Every other page shows it. selectAllView is found
        // in initListeners, so this needs initListeners to have run first.
        if (currentFragment instanceof Disk2TeamListFragment) {
            selectAllView.setVisibility(View.INVISIBLE);
        } else {
            selectAllView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        // multiLayout is read before super.onViewCreated, so initViews must already have run. The
        // OK/cancel bar shows only in multiple mode.
        multiLayout.setVisibility(multipleChoose ? View.VISIBLE : View.GONE);
        super.onViewCreated(view, savedInstanceState);
    }

    protected void setBarLayout(boolean isMain) {
        super.setBarLayout(isMain);
    }

    private void init() {
        // Returning true means this picker has dealt with the tap. Returning false leaves it to
        // the caller.
        onDiskModelSelectedListener = new Method.Func2<DiskModel, Boolean, Boolean>() {
            @Override
            public Boolean invoke(DiskModel diskModel, Boolean selectAllWay) {
                if (operateMode == OperateMode.SELECT) {
                    // In single mode, a shareable file is returned at once. A shareable folder is
                    // returned only when selectAllWay is set, and otherwise false is returned. An
                    // unshareable model gets a toast and true.
                    if (diskModel.isShareAble()) {
                        if (!diskModel.isFile() && !selectAllWay)
                            return false;
                        Intent intent = new Intent();
                        intent.putExtra("model", diskModel);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(getBaseActivity(), getString2(R.string.operat_not_permission), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (operateMode == OperateMode.SELECT_MULTIPLE) {
                    // In multiple mode, a folder tapped while nothing is selected and not through
                    // select-all returns false. Once the selection is non-empty, shareable folders
                    // toggle like files.
                    if (diskModel.isDir() && !selectAllWay && selectDiskModels.isEmpty())
                        return false;
                    if (!diskModel.isShareAble()) {
                        return true;
                    }
                    // contains and remove rely on DiskModel equality. When the cap is full, a new
                    // model is ignored but the label is still refreshed. For example, with maxSize
                    // 2 and 2 selected, a third tap adds nothing.
                    if (selectDiskModels.contains(diskModel)) {
                        selectDiskModels.remove(diskModel);
                    } else if (maxSize <= 0 || selectDiskModels.size() < maxSize) {
                        selectDiskModels.add(diskModel);
                    }
                    updateSelectDiskModelsView();
                    isCurSelectAll = false;
                    return true;
                }
                return false;
            }
        };
        // Sets each shareable row's checkbox from selection membership, so checks follow the list
        // after notifyDataChanged. Unshareable rows keep whatever state the view had.
        onBindingDiskItemViewListener = new Method.Action1<Disk2ItemView>() {
            @Override
            public void invoke(Disk2ItemView disk2ItemView) {
                LogPrint.debug("");
                DiskModel diskModel = disk2ItemView.getModel();
                if (!diskModel.isShareAble()) {
                    return;
                }
                CheckedTextView checkedTextView = (CheckedTextView) disk2ItemView.getMultipleChooseView();
                if (checkedTextView != null) {
                    boolean isChecked = selectDiskModels.contains(diskModel);
                    checkedTextView.setChecked(isChecked);
                }
            }
        };
        // These assignments happen during onCreateView2, before any view is created.
        readOnly = true;
        if (multipleChoose) {
            operateMode = OperateMode.SELECT_MULTIPLE;
        } else {
            operateMode = OperateMode.SELECT;
        }
    }

    /**
     * 更新选中数目
     */
    private void updateSelectDiskModelsView() {
        if (multiOkView != null && selectDiskModels != null) {
            multiOkView.setText(UITools.getLocaleTextResource(R.string.ok) + "(" + selectDiskModels.size() + ")");
        }
    }
    /**
     * Event posted on CommonEventBus to hand a search hit back to this picker.
     */
    public static class OnSearchResult {
        DiskModel diskModel;
        public OnSearchResult(DiskModel diskModel) {
            this.diskModel = diskModel;
        }
        public DiskModel getDiskModel() {
            return diskModel;
        }
        public void setDiskModel(DiskModel diskModel) {
            this.diskModel = diskModel;
        }
    }
}
