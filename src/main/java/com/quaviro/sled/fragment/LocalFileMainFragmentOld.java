/*
 * Hosts a stack of LocalFileListFragment pages inside a child container, one page per opened
 * folder, with treeIndicator tags tracking which page is current. reloadData, refresh and
 * refreshToTop act only on the page whose tag is current, and they do nothing if no fragment has
 * that tag. pushFolder adds a page to the back stack and routes its listener events to this
 * class's overridable hooks, which do nothing by default. goBack steps back through the indicator
 * until the root tag is current.
 */
package com.quaviro.sled.fragment;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.adapter.FileListAdapter;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.util.UITools;

public class LocalFileMainFragmentOld extends OldBaseMainFragment{


    @Override
    public void reloadData(String path){
        FragmentManager fm = getChildFragmentManager();
        String curTag = treeIndicator.getCurrentTag();
        // The current tag is expected to name a LocalFileListFragment added by pushFolder.
        LocalFileListFragment fragment = (LocalFileListFragment)fm.findFragmentByTag(curTag);
        if(fragment != null)
            fragment.updateListFragment(path);
    }

    public void refresh(){
        FragmentManager fm = getChildFragmentManager();
        String curTag = treeIndicator.getCurrentTag();
        LocalFileListFragment fragment = (LocalFileListFragment)fm.findFragmentByTag(curTag);
        if(fragment != null)
            fragment.refresh();
    }

    public void refreshToTop(){
        FragmentManager fm = getChildFragmentManager();
        String curTag = treeIndicator.getCurrentTag();
        LocalFileListFragment fragment = (LocalFileListFragment)fm.findFragmentByTag(curTag);
        if(fragment != null)
            fragment.refreshToTop();
    }

    @Override
    protected void pushFolder(FileBean model)
    {
        String tag, text;
        if(model != null)
        {
            // A millisecond timestamp gives each pushed folder page its own tag.
            tag = "" + System.currentTimeMillis();
            text = model.getFile_name();
            // The shared path moves to the opened folder and is then handed to the new page
            // through setting.
            path = model.getFile_path();
        }
        else {
            // A null model pushes the root page, using rootTag as both tag and label, and keeps
            // the current path.
            tag = text = rootTag;
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The root page appears without animation, while folder pages slide in from the left and
        // slide out to the right when popped.
        if(model == null)
            ft.setCustomAnimations(0, 0, 0, 0);
        else
            ft.setCustomAnimations(R.anim.disk_fragment_slide_left_enter, R.anim.disk_fragment_slide_left_exit
                    , R.anim.disk_fragment_slide_right_enter, R.anim.disk_fragment_slide_right_exit);
        LocalFileListFragment fragment = new LocalFileListFragment();
        fragment.setOnLocalFileListFragmentListener(new LocalFileListFragment.OnLocalFileListFragmentListener() {
            @Override
            public void onFileBeanSelected(FileListAdapter.ViewHolder viewHolder, FileBean bean) {
                LocalFileMainFragmentOld.this.onFileBeanSelected(viewHolder, bean);
            }

            @Override
            public void onBindView(FileListAdapter.ViewHolder mHolder, FileBean bean) {
                LocalFileMainFragmentOld.this.onBindView(mHolder, bean);
            }

            @Override
            public boolean dealOperateChoiceType(FileBean bean) {
                return LocalFileMainFragmentOld.this.dealOperateChoiceType(bean);
            }
        });
        fragment.setting(mContext, titleTv, path, curBrowseType, "local", operateType);
        ft.add(R.id.disk_framelayout, fragment, tag);
        ft.addToBackStack(tag);
        // Allows committing after the state is saved, at the risk of losing this transaction if
        // the state is restored.
        ft.commitAllowingStateLoss();
        ft.setCustomAnimations(0, 0, 0, 0);

        treeIndicator.add(text, tag);
        // Tapping a folder in the new page pushes another page, which builds the stack
        // recursively.
        fragment.setOnFileItemClick(new BaseListFragment.OnFileItemClick() {
            @Override
            public void onClick(View view, FileBean model) {
                pushFolder(model);
            }
        });
        onCurrentPathChanged();
    }

    @Override
    protected void resetPathValue(){
        String curTag = treeIndicator.getCurrentTag();
        // The file-manage tag resets the path to "/". Otherwise the last segment is cut off, so
        // "/sdcard/Download" becomes "/sdcard", and "/sdcard" becomes "" and then "/".
        if(curTag.equalsIgnoreCase(UITools.getLocaleTextResource(R.string.file_manage)))
        {
            path = "/";
        }
        else
        {
            path = path.substring(0, path.lastIndexOf("/"));
            if(path != null && path.equals(""))
            {
                path = "/";
            }
        }
    }

    @Override
    public boolean goBack()
    {
        // At the root, or with no root tag, it returns false so the caller can handle back itself.
        if(rootTag != null && !rootTag.equals(treeIndicator.getCurrentTag()))
        {
            treeIndicator.back();
            onCurrentPathChanged();
            return true;
        }
        return false;
    }

    @Override
    protected void onTagChanged(String tag) {
        super.onTagChanged(tag);
        onCurrentPathChanged();
    }

    /**
     * Hook that runs after each push, back step or tag change; it does nothing by default.
     */
    protected void onCurrentPathChanged(){

    }

    protected void onFileBeanSelected(FileListAdapter.ViewHolder viewHolder, FileBean bean){ }
    protected void onBindView(FileListAdapter.ViewHolder viewHolder, FileBean bean){

    }

    /**
     * Returning false lets LocalFileListFragment finish with its default choice result.
     */
    protected boolean dealOperateChoiceType(FileBean bean){
        return false;
    }
}
