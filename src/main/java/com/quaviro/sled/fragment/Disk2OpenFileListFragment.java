/*
 * Lists the shared "/Open" space and restricts every listing with the filter {"inOpen":true}.
 * Folder rows open child fragments that inherit the same filter and use the folder's principal id
 * as their path, directory and directory id. File rows go to the selection listener, or to the
 * file detail when there is none. Items are never movable. At the untitled top level, a row that
 * is asked to show its option bar closes the other rows' bars instead.
 */
package com.quaviro.sled.fragment;

import android.view.View;

import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.ViewUtil;

import org.json.JSONObject;

public class Disk2OpenFileListFragment extends Disk2FileListFragment {

    public static final String DIRECTORY = "/Open";
    protected String cacheKey = "Disk2OpenFileListFragment" + ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
    protected DiskSortNameModel.SortModel mSortModel;

    public DiskSortNameModel.SortModel getSortModel() {
        return mSortModel;
    }

    public void setSortModel(DiskSortNameModel.SortModel sortModel) {
        this.mSortModel = sortModel;
    }
    public Disk2OpenFileListFragment(){
        this.currentDirectory = DIRECTORY;
        this.currentDirectoryId = currentDirectory;
        this.path = currentDirectory;
    }

    @Override
    protected Disk2FileListFragment createChildFragment(DiskModel model){
        // Replaces the path, directory and id the superclass set, so a folder with principal id
        // "p1" is browsed as "p1" rather than under "/Open".
        Disk2FileListFragment f = super.createChildFragment(model);
        f.setFilter(getFilter());
        f.setPath(model.getPrincipalId());
        f.setCurrentDirectory(model.getPrincipalId());
        f.setCurrentDirectoryId(model.getPrincipalId());
        return f;
    }

    @Override
    protected Disk2ItemView getDiskItemView(final DiskModel model, View convertView) {
        // Only newly created views get the overridden option-bar behaviour; recycled views already
        // carry it.
        if(convertView == null){
            convertView = new Disk2ItemView(getActivity()){
                @Override
                public void showOptionBarLayout(){
                    // With no title (the root list), the row's own bar is not shown; the row only
                    // hides any other bar that is visible in the list.
                    if(getTitle() == null) {
                        for (Disk2ItemView view : ViewUtil.findViewsByType(listView, Disk2ItemView.class)) {
                            if (view == this) continue;
                            if (view.optionBarLayout.getVisibility() == View.VISIBLE) {
                                view.hideOptionBarLayout();
                            }
                        }
                    }else{
                        super.showOptionBarLayout();
                    }
                }
            };
        }
        final Disk2ItemView itemView = (Disk2ItemView) convertView;
        // Both the view and the model are marked unmovable, whatever the model arrived with.
        itemView.setMoveAble(false);
        itemView.setOperateMode(operateMode);
        model.setMoveable(false);
        itemView.setModel(model);
        itemView.setReadOnly(readOnly);
        itemView.setShareModel(shareModel);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "D" marks a folder; every other type is handled as a file.
                if("D".equals(model.getType())){
                    Disk2FileListFragment childF = createChildFragment(model);
                    if(onGoNextFragmentListener != null) {
                        childF.setOnGoNextFragmentListener(onGoNextFragmentListener);
                        childF.setTitle(model.getName());
                        onGoNextFragmentListener.invoke(childF);
                    }
                    // The child is pushed even without a navigation listener; only the listener
                    // hand-off and the title depend on it.
                    pushChildFragment(model.getId(), childF);
                }else {
                    if (onDiskModelSelectedListener != null) {
                        onDiskModelSelectedListener.invoke(model, false);
                    } else {
                        openFileDetail(model, isShowSaveBtn);
                    }
                }
            }
        });
        return (Disk2ItemView) convertView;
    }

    @Override
    protected String getFilter(){
        // Returns the string {"inOpen":true}, or null only if building the JSON fails.
        try {
            JSONObject filterObject = new JSONObject();
            filterObject.put("inOpen", true);
            return filterObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isHasSearchBar(){
        return false;
    }

}
