/*
 * Lists server search results for a keyword as a file list. initList turns off auto-loading and
 * the search bar, so nothing loads until search stores a key and asks the list view to reload.
 * Each loadData resets the row offset to zero, and loadDataing then fetches up to 200 matches from
 * that offset and advances it by the number received. An empty key makes loadDataing throw a
 * CustomException carrying a prompt to enter a keyword. Rows open folders or files only when
 * downloadable, and in SELECT mode the share button posts the chosen result on the event bus and
 * closes the screen.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class Disk2SearchFragment extends Disk2FileListFragment {
    /**
     * Stays null until search is called, which makes loadDataing fail with the keyword prompt.
     */
    protected String key;

    public void search(String key){
        this.key = key;
        listView.loadData();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read after super.onViewCreated from the "operateMode" intent extra, and it stays null if
        // the extra is absent.
        operateMode = (Disk2MainFragment.OperateMode)getIntent().getSerializableExtra("operateMode");
    }

    @Override
    protected void initList() {
        // Set before super.initList so the base setup sees them: no load on start and no search
        // bar.
        autoLoadData = false;
        hasSearchBar = false;
        super.initList();
    }

    @Override
    protected void loadData(){
        // A new search always starts at the first result. For example, after a load that returned
        // 200 rows, rowIndex is 200, and this puts it back to 0.
        rowIndex = 0;
        super.loadData();
    }

    @Override
    protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        List<Object> data = new ArrayList<>();
        if(TextUtils.isEmpty(key))
            throw new CustomException(getString2(R.string.input_search_keyword_please));
        // Fetches at most 200 results starting at rowIndex. For example, an offset of 0 with 150
        // results leaves rowIndex at 150 for the next request.
        data.addAll(DiskSdkClient.getInstance().searchFile(key, rowIndex, 200));
        rowIndex += data.size();
        return data;
    }

    @Override
    protected Disk2ItemView getDiskItemView(final DiskModel model, View convertView) {
        if (convertView == null) {
            convertView = new Disk2ItemView(getActivity()) {
                @Override
                public void showOptionBarLayout() {
                    for (Disk2ItemView item : ViewUtil.findViewsByType(listView, Disk2ItemView.class)) {
                        if (!item.equals(this)) {
                            if (item.optionBarLayout.getVisibility() == View.VISIBLE) {
                                item.hideOptionBarLayout();
                            }
                        }
                    }
                    super.showOptionBarLayout();
                }
            };
        }
        final Disk2ItemView itemView = (Disk2ItemView) convertView;
        itemView.setOperateMode(operateMode);
        itemView.setModel(model);
        itemView.setReadOnly(readOnly);
        itemView.setShareModel(shareModel);
        // Rows that cannot be downloaded get their click listener cleared, because a recycled view
        // may still carry the previous row's listener.
        if(model.isDownloadAble()) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("D".equals(model.getType())) {
                        Disk2FileListFragment fragment = createChildFragment(model);
                        if(onGoNextFragmentListener != null) {
                            fragment.setOnGoNextFragmentListener(onGoNextFragmentListener);
                            onGoNextFragmentListener.invoke(fragment);
                        }
                        pushChildFragment(model.getId(), fragment);
                    } else {
                        if (onDiskModelSelectedListener != null)
                            onDiskModelSelectedListener.invoke(model, false);
                        else
                            openFileDetail(model, isShowSaveBtn);
                    }
                }
            });
        } else {
            itemView.setOnClickListener(null);
        }
        final Method.Action deleteSuccessCallback = new Method.Action() {
            @Override
            public void invoke() {
                listView.loadData();
            }
        };
        // Unlike the public list, this delete runs straight away with no confirmation dialog and
        // reloads the results on success.
        itemView.setDeleteAction(new Method.Action() {
            @Override
            public void invoke() {
                Disk2Util.delete(getActivity(), model, deleteSuccessCallback);
            }
        });

        if (itemView.hasDeleteAction()) {
            itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    MenuItem deleteItem = menu.add(getString2(R.string.delete));
                    deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (itemView.getDeleteAction() != null)
                                itemView.getDeleteAction().invoke();
                            return false;
                        }
                    });
                }
            });
        }

        // Only in SELECT mode does the share button pick a result.
        if (operateMode == Disk2MainFragment.OperateMode.SELECT) {
            itemView.setOnShareClickListener(new Method.Func1<DiskModel, Boolean>() {
                @Override
                public Boolean invoke(DiskModel arg) {

                    // A shareable item is posted as an OnSearchResult event and the screen
                    // finishes. Otherwise a no-permission toast is shown. Both paths return true.
                    if(arg.isShareAble()) {
                        CommonEventBus.getInstance().getEventBus().post(new Disk2SelectFragment.OnSearchResult(arg));
                        finish();
                    } else{
                        Toast.makeText(Disk2SearchFragment.this.getBaseActivity(), getString2(R.string.operat_not_permission), Toast.LENGTH_SHORT).show();
                    }
                    return true;

                }
            });
        }
        return (Disk2ItemView) convertView;
    }
}
