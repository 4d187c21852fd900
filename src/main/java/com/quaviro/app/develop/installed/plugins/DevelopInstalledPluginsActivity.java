/*
 * Lists plugins from PluginModel.getList() as checkable rows, keeps a selection count and a
 * select-all toggle in the header, and uninstalls the checked plugins once the user confirms.
 * dataList is the shared state: the adapter draws from it, changeSelectedState counts it, and the
 * delete action reads it. Removal runs in UninstallPluginsSubscribe on a background scheduler
 * while a spinner on the main thread shows each progress message. The list is rebuilt once the run
 * ends, whether it succeeded or failed.
 */
package com.quaviro.app.develop.installed.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quaviro.appcontainer.R;
import com.quaviro.db.PluginModel;
import com.quaviro.utils.activity.BaseActivity;

import dmax.dialog.SpotsDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DevelopInstalledPluginsActivity extends BaseActivity {
    protected View backView;
    protected TextView selectAllView;
    protected TextView totalCountView;
    protected TextView deleteView;
    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView.Adapter adapter;
    protected List<CheckPluginItemViewHolder.CheckPluginModel> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the installed-apps screen, so the same view ids are looked up
        // below.
        setContentView(R.layout.develop_installed_apps_activity);

        initViews();
        initListeners();
        initRecyclerView();
        // Needs the adapter from initRecyclerView, since it ends by notifying it.
        loadData();
    }

    protected void initViews() {
        backView = findViewById(R.id.back_view);
        selectAllView = findViewById(R.id.select_all_view);
        totalCountView = findViewById(R.id.total_count_view);
        deleteView = findViewById(R.id.delete_view);
        recyclerView = findViewById(R.id.recycler_view);
    }

    protected void initListeners() {
        backView.setOnClickListener((v) -> {
            onBackPressed();
        });

        selectAllView.setOnClickListener((v) -> {
            // Decides between checking all and unchecking all. With five plugins, one of them
            // unchecked, every plugin becomes checked; with all five checked, all become
            // unchecked. An empty list leaves this true and changes nothing.
            boolean isAllSelected = true;
            for (CheckPluginItemViewHolder.CheckPluginModel checkPluginModel : dataList) {
                if (!checkPluginModel.isCheck()) {
                    isAllSelected = false;
                    break;
                }
            }

            for (CheckPluginItemViewHolder.CheckPluginModel checkPluginModel : dataList) {
                checkPluginModel.setCheck(!isAllSelected);
            }
            changeSelectedState();
            // Rebinds the rows so their marks match the flags just written.
            adapter.notifyDataSetChanged();
        });

        deleteView.setOnClickListener((v) -> {
            List<PluginModel> selected = new ArrayList<>();
            for (CheckPluginItemViewHolder.CheckPluginModel checkPluginModel : dataList) {
                if (checkPluginModel.isCheck()) {
                    selected.add(checkPluginModel.getPluginModel());
                }
            }
            // No confirmation is shown when no plugin is checked.
            if (selected.size() == 0) {
                return;
            }
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .content("确认删除已选的程序包？").positiveText("确定")
                    .onPositive((d, i) -> {
                        // The user cannot dismiss the spinner; only the completion or error
                        // callback closes it.
                        SpotsDialog uninstallingDialog = (SpotsDialog) new SpotsDialog.Builder()
                                .setContext(this).setCancelable(false).build();
                        uninstallingDialog.show();
                        // The uninstall loop runs on a computation thread, and its callbacks run
                        // on the main thread, where dialogs and toasts must be shown.
                        Observable
                                .create(new UninstallPluginsSubscribe(this, selected))
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        msg -> uninstallingDialog.setMessage(msg)
                                        , throwable -> {
                                            uninstallingDialog.dismiss();
                                            // Shows the joined failure lines, one per plugin that
                                            // could not be removed.
                                            Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                                            // Reloaded after failures too, because part of the
                                            // selection may still have been removed.
                                            loadData();
                                        }
                                        , () -> {
                                            uninstallingDialog.dismiss();
                                            loadData();
                                        }
                                );
                    }).negativeText("取消").build();
            dialog.show();
        });
    }

    protected void loadData() {
        // Every wrapper is recreated, so all check flags start false after a reload.
        dataList.clear();
        List<PluginModel> appList = PluginModel.getList();
        for (PluginModel appModel : appList) {
            CheckPluginItemViewHolder.CheckPluginModel checkPluginModel = new CheckPluginItemViewHolder.CheckPluginModel(appModel);
            dataList.add(checkPluginModel);
        }
        changeSelectedState();
        adapter.notifyDataSetChanged();
    }

    protected void initRecyclerView() {
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder = null;
                switch (viewType) {
                    case 0:
                        CheckPluginItemViewHolder viewHolder = new CheckPluginItemViewHolder(DevelopInstalledPluginsActivity.this);
                        holder = viewHolder;
                        // Attached once when the holder is created. It acts on the wrapper bound
                        // at the time of the tap, not the one bound at creation.
                        holder.itemView.setOnClickListener((v) -> {
                            // 选择子项目
                            boolean isCheck = !viewHolder.checkedView.isChecked();
                            // Flips the flag relative to the displayed mark, then updates only
                            // this row and the header, without a full adapter refresh.
                            viewHolder.getModel().setCheck(isCheck);
                            viewHolder.checkedView.setChecked(isCheck);
                            changeSelectedState();
                        });
                        break;
                    default:
                        break;
                }
                // Rows inflated with no parent lack params, so stretch them to the list width with
                // wrapped height.
                if (holder.itemView.getLayoutParams() == null) {
                    holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                switch (holder.getItemViewType()) {
                    case 0:
                        CheckPluginItemViewHolder.CheckPluginModel checkPluginModel = dataList.get(position);
                        CheckPluginItemViewHolder viewHolder = (CheckPluginItemViewHolder) holder;
                        viewHolder.setModel(checkPluginModel);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Non-null wrappers get type 0, which onCreateViewHolder handles.
                int viewType = Integer.MIN_VALUE;
                Object obj = dataList.get(position);
                if (obj instanceof CheckPluginItemViewHolder.CheckPluginModel) {
                    viewType = 0;
                }
                return viewType;
            }
        });
    }

    /**
     * Recomputes the header from the checked count n and the list size. The counter reads n over
     * size, the select-all label takes its cancel form only when n is above zero and equal to
     * size, and the delete label has one color for n > 0 and another for n = 0. Example: 2 of 5
     * checked shows 2 / 5, the plain select-all label and the n > 0 color.
     */
    protected void changeSelectedState() {
        int selectedCount = 0;
        for (CheckPluginItemViewHolder.CheckPluginModel checkPluginModel : dataList) {
            if (checkPluginModel.isCheck()) {
                selectedCount += 1;
            }
        }
        totalCountView.setText(String.format("选中  %s / %s", selectedCount, dataList.size()));
        String text = "全选";
        if (selectedCount > 0) {
            if (selectedCount == dataList.size()) {
                text = "取消全选";
            }
        }
        selectAllView.setText(text);
        if (selectedCount > 0) {
            deleteView.setTextColor(Color.parseColor("#c9cf0a16"));
        } else {
            deleteView.setTextColor(Color.parseColor("#c9cd7f84"));
        }
    }
}
