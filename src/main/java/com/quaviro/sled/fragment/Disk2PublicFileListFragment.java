/*
 * Shows the "/Public" directory as a file list, optionally narrowed to one class, with
 * public-folder row behaviour. The constructor points all three directory fields at the root.
 * getFilter turns the class chosen in mSortModel into a JSON filter string, so setSortModel has to
 * run before a load for the filter to apply. getDiskItemView turns each row into a non-movable
 * item. Tapping a folder pushes a child fragment keyed by the folder id, and tapping a file goes
 * to the selection listener or the detail screen. Delete asks for confirmation and then reloads
 * the list.
 */
package com.quaviro.sled.fragment;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.model.PublicListClassModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.ViewUtil;

import org.json.JSONObject;

public class Disk2PublicFileListFragment extends Disk2FileListFragment {
    public static final String DIRECTORY = "/Public";
    /**
     * The key is built once, when the instance is created, from the logged-in user's id, so it
     * differs per user and needs login info to be present at construction.
     */
    protected String cacheKey = "Disk2PublicFileListFragment_" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
    /**
     * When this is null, or has no class model, getFilter returns null and no class filter is
     * sent.
     */
    protected DiskSortNameModel.SortModel mSortModel;

    public Disk2PublicFileListFragment(){
        // The chained assignment gives currentDirectory, path and currentDirectoryId the same
        // value, so at the root the directory id and the path are both "/Public".
        currentDirectory = path = currentDirectoryId = DIRECTORY;
    }

    public DiskSortNameModel.SortModel getSortModel() {
        return mSortModel;
    }

    public void setSortModel(DiskSortNameModel.SortModel mSortModel) {
        this.mSortModel = mSortModel;
    }

    @Override
    protected String getFilter(){
        // The result is a one-key object of the form {"classId": <id of the chosen class>}.
        if(mSortModel!=null && mSortModel.getPublicListClassModel() != null){
            PublicListClassModel model = mSortModel.getPublicListClassModel();
            try {
                JSONObject json = new JSONObject();
                json.put("classId", model.getId());
                return json.toString();
            }catch (Exception e){
                e.printStackTrace();
            }
            // If building the JSON fails, the caller gets the same null as when no class is
            // chosen.
            return null;
        }else{
            return null;
        }
    }

    @Override
    public boolean isHasSearchBar() {
        return false; // 屏蔽(hidden)工具栏search
    }

    @Override
    protected Disk2FileListFragment createChildFragment(DiskModel model) {
        // The base class builds the child, and then the child's path is replaced with the folder's
        // id.
        Disk2FileListFragment f = super.createChildFragment(model);
        f.setPath(model.getId());
        return f;
    }

    @Override
    protected Disk2ItemView getDiskItemView(final DiskModel model, View convertView) {
        // Only freshly created views get the subclass below, and recycled views keep it, so every
        // row in this list hides the other rows' option bars.
        if (convertView == null) {
            convertView = new Disk2ItemView(getActivity()) {
                @Override
                public void showOptionBarLayout() {
                    // Hides each other visible option bar before showing this one, so at most one
                    // row has its bar open.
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
        itemView.setMoveAble(false);
        itemView.setOperateMode(operateMode);
        // Moving is turned off on both the view and the model, so neither side offers a move.
        model.setMoveable(false);
        itemView.setModel(model);
        itemView.setReadOnly(readOnly);
        itemView.setShareModel(shareModel);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "D" marks a folder, and any other type is handled as a file.
                if ("D".equals(model.getType())) {
                    Disk2FileListFragment fragment = createChildFragment(model);
                    // The listener sees the child fragment before it is pushed, and the push still
                    // happens when no listener is set.
                    if(onGoNextFragmentListener != null) {
                        fragment.setOnGoNextFragmentListener(onGoNextFragmentListener);
                        onGoNextFragmentListener.invoke(fragment);
                    }
                    pushChildFragment(model.getId(), fragment);
                } else {
                    // A selection listener, when present, takes the file instead of opening its
                    // detail view.
                    if(onDiskModelSelectedListener != null)
                        onDiskModelSelectedListener.invoke(model, false);
                    else
                        openFileDetail(model, isShowSaveBtn);
                }
            }
        });
        // After a successful delete, the whole list reloads from the list view.
        final Method.Action deleteSuccessCallback = new Method.Action() {
            @Override
            public void invoke() {
                listView.loadData();
            }
        };

        itemView.setDeleteAction(new Method.Action() {
            @Override
            public void invoke() {
                CommonDialog cd = new CommonDialog(getActivity());
                // The delete runs only from the dialog's confirm callback, so cancelling leaves
                // the item untouched.
                cd.showCommonDialog(getString2(R.string.reminder), getString2(R.string.delete_folder_and_files_confirm_delete), new Method.Action1<String>() {
                    @Override
                    public void invoke(String arg) {
                        Disk2Util.delete(getActivity(), model, deleteSuccessCallback);
                    }
                });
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
                            // Returning false leaves the menu item click unconsumed, so normal
                            // menu handling continues.
                            return false;
                        }
                    });
                }
            });
        }

        // In SELECT mode, the share button on a folder selects that folder through the listener
        // and returns false when no listener exists. In every other case the handler is cleared so
        // a recycled view cannot keep a stale one.
        if ("D".equals(model.getType()) && operateMode == Disk2MainFragment.OperateMode.SELECT) {
            itemView.setOnShareClickListener(new Method.Func1<DiskModel, Boolean>() {
                @Override
                public Boolean invoke(DiskModel arg) {
                    if (Disk2PublicFileListFragment.this.onDiskModelSelectedListener != null) {
                        Disk2PublicFileListFragment.this.onDiskModelSelectedListener.invoke(model, false);
                    } else {
                        return false;
                    }
                    return true;
                }
            });
        } else {
            itemView.setOnShareClickListener(null);
        }

        return (Disk2ItemView) convertView;
    }
}
