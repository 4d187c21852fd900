/*
 * Lists the apps known to AppDataHandler as checkable rows, lets the user check single rows or
 * toggle all of them, and uninstalls the checked ones after a bottom-sheet confirmation. dataList
 * is the shared state: loadData rebuilds it from the handler, the adapter renders it, and the
 * click handlers flip each CheckAppModel's check flag. After any change to those flags,
 * changeSelectedState recounts them to refresh the counter text, the select-all label and the
 * delete button colour. The uninstall runs on a computation thread, and the list is then reloaded
 * from the handler on the main thread.
 */
package com.quaviro.sled.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.IAppModel;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.sled.app.PackageUtil;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionBottomSheet;
import com.quaviro.sled.view.ClearAppListItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/*
* 清理软件
* */
public class ClearAppFragment extends CMBaseFragment {
    protected View backView;
    protected TextView selectAllView;
    protected TextView totalCountView;
    protected TextView deleteView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView.Adapter adapter;
    /**
     * Holds one wrapper per app model, in handler order; loadData rebuilds it in place, so the
     * adapter keeps reading the same list object.
     */
    protected List<ClearAppListItemView.CheckAppModel> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clear_app_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadData runs, because loadData ends with
        // adapter.notifyDataSetChanged(); with these two calls swapped the adapter would still be
        // null.
        initRecyclerView();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        selectAllView = (TextView) findViewById(R.id.select_all_view);
        totalCountView = (TextView) findViewById(R.id.total_count_view);
        deleteView = (TextView) findViewById(R.id.delete_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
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
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks whether every row is checked, and stops at the first unchecked row. An
                // empty list leaves this true, and the loops below then change nothing.
                boolean isAllSelected = true;
                for (ClearAppListItemView.CheckAppModel checkAppModel : dataList) {
                    if (!checkAppModel.isCheck()) {
                        isAllSelected = false;
                        break;
                    }
                }
                // Sets every row to the opposite of the all-checked state. For example, with 3
                // rows of which 2 are checked, isAllSelected is false and all 3 become checked;
                // pressing again with 3 of 3 checked clears all of them.
                for (ClearAppListItemView.CheckAppModel checkAppModel : dataList) {
                    checkAppModel.setCheck(!isAllSelected);
                }
                changeSelectedState();
                // Refreshes the whole list because any row's check state may have changed.
                adapter.notifyDataSetChanged();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the app models of the checked rows in list order; the list is final so
                // the background uninstall below can capture it.
                final List<IAppModel> selected = new ArrayList<>();
                for (ClearAppListItemView.CheckAppModel checkAppModel : dataList) {
                    if (checkAppModel.isCheck()) {
                        selected.add(checkAppModel.getAppModel());
                    }
                }
                // With nothing checked, no confirmation sheet is shown.
                if (selected.size() == 0)
                    return;


                ActionBottomSheet.createInstance(getBaseActivity())
                        .setTitleView(getString2(R.string.clear_install_package_hint))
                        .addItem(getString2(R.string.uninstall_package), new Method.Action2<String, View>() {
                            @Override
                            public void invoke(String s, View view) {
                                // Uninstalls the selected apps one after another on a computation
                                // thread. The handler record is deleted only when PackageUtil no
                                // longer finds the package by its code, so an app that is still
                                // installed stays in the list.
                                Observable.create(new ObservableOnSubscribe<Object>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                                        for (IAppModel app : selected) {
                                            AppInstaller.getInstance().uninstall(activity, app);
                                            if (!PackageUtil.isExistsApp(getActivity(), app.getCode())) {
                                                AppDataHandler.getAppDataHandlerImpl().delete(app);
                                            }
                                        }
                                        // Completion triggers the reload below; nothing is emitted
                                        // through onNext, so the first empty consumer receives
                                        // nothing.
                                        emitter.onComplete();
                                    }
                                }).subscribeOn(Schedulers.computation())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                throwable.printStackTrace();
                                                // The list is reloaded on error as well, so it
                                                // reflects any apps that were removed before the
                                                // failure.
                                                loadData();
                                            }
                                        }, new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                // observeOn puts this on the main thread, where
                                                // loadData can touch views and the adapter.
                                                loadData();
                                            }
                                        }, Functions.emptyConsumer());
                            }
                        })
                        .show();
            }
        });
    }

    protected void loadData() {
        // Clearing discards every check mark, so selections do not survive a reload.
        dataList.clear();
        for (IAppModel appModel : AppDataHandler.getAppDataHandlerImpl().getList()) {
            ClearAppListItemView.CheckAppModel checkAppModel = new ClearAppListItemView.CheckAppModel(appModel);
            dataList.add(checkAppModel);
        }
        changeSelectedState();
        adapter.notifyDataSetChanged();
    }

    protected void initRecyclerView() {
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        // Builds an anonymous adapter that reads straight from dataList; its item views are built
        // in code rather than inflated.
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // Only view type 0 creates a holder; getItemViewType returns 0 for every
                // CheckAppModel, and those are the only elements loadData adds.
                if (viewType == 0) {
                    ClearAppListItemView itemView = new ClearAppListItemView(getContext());
                    viewHolder = new RecyclerView.ViewHolder(itemView) {
                    };
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click flips the model and the checkbox directly, without
                            // notifying the adapter, so only this row and the counter text are
                            // redrawn.
                            boolean isChecked = !itemView.checkedView.isChecked();
                            itemView.getModel().setCheck(isChecked);
                            itemView.checkedView.setChecked(isChecked);
                            changeSelectedState();

                        }
                    });
                }
                // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT: the row
                // takes the full width, and its height comes from its content.
                if (viewHolder.itemView.getLayoutParams() == null) {
                    viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder.getItemViewType() == 0) {
					// Hands the recycled row the model at this position, so the row's state comes
					// from dataList and not from the row it showed before.
					ClearAppListItemView.CheckAppModel checkAppModel = dataList.get(position);
                    ClearAppListItemView listItemView = (ClearAppListItemView) holder.itemView;
                    listItemView.setModel(checkAppModel);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object item = dataList.get(position);
                if (item instanceof ClearAppListItemView.CheckAppModel) {
                    return 0;
                } else {
                    // Integer.MIN_VALUE is returned for any element that is not a CheckAppModel.
                    return -2147483648;
                }
            }
        });

    }

    protected void changeSelectedState() {
        // i counts the checked rows.
        int i = 0;
        for (ClearAppListItemView.CheckAppModel checkAppModel : dataList) {
            if (checkAppModel.isCheck()) {
                i++;
            }
        }
        // Shows the selected label followed by checked / total; for example, 2 checked rows out of
        // 5 gives "  2 / 5" after the label.
        totalCountView.setText(UITools.getLocaleTextResource(R.string.selected) + String.format("  %s / %s", i, dataList.size()));
        selectAllView.setText(UITools.getLocaleTextResource(R.string.check_all));
        // The label switches to deselect-all only when every row is checked and the list is not
        // empty; an empty list keeps check-all, which matches the toggle above doing nothing on an
        // empty list.
        if (i > 0 && i == dataList.size()) {
            selectAllView.setText(UITools.getLocaleTextResource(R.string.deselect_all));
        }

        // The delete text takes one colour when at least one row is checked and the other when
        // none is, in step with the delete handler returning early on an empty selection.
        if (i > 0) {
            deleteView.setTextColor(Color.parseColor("#c9cf0a16"));
        } else {
            deleteView.setTextColor(Color.parseColor("#c9cd7f84"));
        }
    }
}
