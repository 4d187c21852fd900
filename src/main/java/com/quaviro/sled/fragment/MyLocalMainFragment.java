/*
 * Lets the user browse external storage and save the file named by savePath into the folder
 * currently shown. When storage is mounted, setLayoutView builds a nested
 * LocalFileMainFragmentOldForThis, links it back to this fragment and places it in the list area.
 * That nested list keeps this fragment's fileSelectedList and OK label in step as rows are tapped
 * and folders change. Saving checks the current folder for an entry with the same name, then
 * either shows the copy dialog or copies at once. The copy runs on a worker thread and reports
 * back through mHandler.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.adapter.FileListAdapter;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.UITools;

import java.io.File;

public class MyLocalMainFragment extends FileManagerBaseFragment implements View.OnClickListener{

    /**
     * List fragment that shares its selection state with the enclosing FileManagerBaseFragment.
     * setFileManagerBaseFragment must be called before the list is used, because the path-change,
     * binding and selection overrides below all dereference that reference.
     */
    public static class LocalFileMainFragmentOldForThis extends LocalFileMainFragmentOld{
        protected FileManagerBaseFragment fileManagerBaseFragment;

        /**
         * A new folder starts with an empty selection, so the shared list is cleared and the OK
         * label loses its count before the rows are reloaded.
         */
        @Override
        protected void onCurrentPathChanged() {
            super.onCurrentPathChanged();
            fileManagerBaseFragment.fileSelectedList.clear();
            fileManagerBaseFragment.multiOkView.setText(UITools.getLocaleTextResource(R.string.ok));
            refresh();
        }

        @Override
        protected void onBindView(FileListAdapter.ViewHolder mHolder, FileBean bean) {
            super.onBindView(mHolder, bean);

            // Only rows whose check box is showing get a state. Because rows are reused, the check
            // mark is set again from the shared list on every bind rather than kept from the
            // previous item. Membership is decided by the list's contains, so FileBean equality
            // applies.
            if(mHolder.checkedView.getVisibility() == View.VISIBLE){
                mHolder.checkedView.setChecked(fileManagerBaseFragment.fileSelectedList.contains(bean));
            }
        }

        @Override
        protected void onFileBeanSelected(FileListAdapter.ViewHolder viewHolder, FileBean bean) {
            super.onFileBeanSelected(viewHolder, bean);
            // Toggles membership: a bean already selected is removed and unchecked, otherwise it
            // is added and checked. Tapping the same row twice leaves the selection as it was.
            if(fileManagerBaseFragment.fileSelectedList.contains(bean)){
                fileManagerBaseFragment.fileSelectedList.remove(bean);
                viewHolder.checkedView.setChecked(false);
            }else {
                fileManagerBaseFragment.fileSelectedList.add(bean);
                viewHolder.checkedView.setChecked(true);
            }
            // The OK label shows the running count in full-width parentheses, so three selections
            // give the OK text followed by （3）. After deselecting everything it shows （0） until
            // the folder changes.
            fileManagerBaseFragment.multiOkView.setText(UITools.getLocaleTextResource(R.string.ok) + "（" + fileManagerBaseFragment.fileSelectedList.size() + "）");
        }

        @Override
        protected boolean dealOperateChoiceType(FileBean bean) {
            return super.dealOperateChoiceType(bean);
        }

        /**
         * Links this list to the fragment whose selection list and OK view it updates.
         * initMainFragment calls it right after construction.
         */
        public void setFileManagerBaseFragment(FileManagerBaseFragment fileManagerBaseFragment) {
            this.fileManagerBaseFragment = fileManagerBaseFragment;
        }
    }

    /**
     * Created by initMainFragment only when external storage is mounted, and null otherwise.
     */
    protected LocalFileMainFragmentOldForThis localFileMainFragment;
    private View operateLlyt;
    private boolean sdCardExist;
    private int curBrowseType ;
    protected boolean isHideHeader = false;
    private View headBarView;
    private View saveView;
    private View newFolderView;
    /**
     * Message codes the copy thread sends to mHandler.
     */
    private static final int SAVE_FILE_FAIL = 105;
    private static final int SAVE_FILE_SUCCESS = 106;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setLayoutView();
    }

    @Override
    protected void setLayoutView() {
        curBrowseType = 0;

        // Without mounted external storage no list fragment is created, so localFileMainFragment
        // stays null; the back and back-press paths allow for that, the save path would fail on it.
        sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            final File file = Environment
                    .getExternalStorageDirectory();

            // Roots the list at the external storage directory, labelled with the root_dir string,
            // with browse location type "local".
            initMainFragment(getString2(R.string.root_dir),
                    file.getPath(), curBrowseType, "local", operateType);
        } else {
            // With no mounted storage, the result area is shown in place of a list.
            resultLlyt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setViews() {
        titleTv.setText(UITools.getLocaleTextResource(R.string.file_manage));
        resultLlyt.setVisibility(View.GONE);
        operateLlyt = findViewById(R.id.bottom_oprate_llyt);
        saveView = findViewById(R.id.save_llyt);
        newFolderView = findViewById(R.id.new_folder_llyt);
        headBarView = findViewById(R.id.head_bar_layout);
        // isHideHeader must be set before setViews runs to take effect here; hideHeader covers
        // later calls.
        if(isHideHeader){
            headBarView.setVisibility(View.GONE);
        }
        // Only operateType 2 shows the bottom operation bar with save and new folder and hides the
        // OK button. Types 0, 1 and 3 to 5 only hide the more icon, keeping its space because
        // INVISIBLE is used. Any other value leaves the header as laid out.
        if (operateType == 0) {
            moreImg.setVisibility(View.INVISIBLE);
        } else if (operateType == 1) {
            moreImg.setVisibility(View.INVISIBLE);
        } else if (operateType == 2) {
            okBtn.setVisibility(View.INVISIBLE);
            moreImg.setVisibility(View.GONE);
            operateLlyt.setVisibility(View.VISIBLE);
        } else if (operateType == 3) {
            moreImg.setVisibility(View.INVISIBLE);
        } else if (operateType == 4) {
            moreImg.setVisibility(View.INVISIBLE);
        } else if (operateType == 5) {
            moreImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        backImg.setOnClickListener(this);
        moreImg.setOnClickListener(this);
        saveView.setOnClickListener(this);
        newFolderView.setOnClickListener(this);

    }

    @Override
    protected void initMainFragment(final String root_tag, final String path, final int cur_browse_type, String browseLoactionType, final int operate_type) {
        // Each call builds a fresh list fragment and replaces whatever is in list_layout.
        // commitAllowingStateLoss lets the transaction run even after the host state has been
        // saved, but it may then be lost if that state is restored.
        localFileMainFragment = new LocalFileMainFragmentOldForThis();
        localFileMainFragment.setFileManagerBaseFragment(this);
        localFileMainFragment.setting(getActivity(), root_tag,
                titleTv, path, cur_browse_type, browseLoactionType, operate_type);

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.list_layout, localFileMainFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backImg.getId()) {
            // Back first moves up the folder stack. The host activity is finished only when the
            // list cannot go back or was never created.
            if (localFileMainFragment == null || !localFileMainFragment.goBack()) {
                getActivity().finish();
            }
        }
        else if(id == R.id.save_llyt){
            dealOnClickSave();
        }
        else if(id == R.id.new_folder_llyt){
        }
    }

    private void dealOnClickSave(){
        // Only the file name of savePath is compared with the entries of the folder shown. For
        // example, savePath /data/x.pdf while viewing /sdcard/Docs that holds x.pdf leads to the
        // copy dialog; without a match the copy starts at once.
        File localFile = new File(savePath);
        File currentFile = new File(localFileMainFragment.path);
        boolean isExist = isExistLocal(currentFile, localFile.getName());
        if(isExist){
            showCopyDialog(savePath);
        }
        else{
            copyFile(savePath);
        }
    }

    private boolean isExistLocal(File curFile, String filename){
        // A path that is not a directory, including one that no longer exists, yields false.
        if(curFile.isDirectory()){
            // listFiles can return null for an unreadable folder, which is treated like an empty
            // one.
            File[] files = curFile.listFiles();
            if(files == null || files.length == 0){
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                // Exact, case-sensitive name match; a subfolder with the same name also counts.
                if(f.getName().equals(filename)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void dealCoverOperate(String path){
        File copyFile = new File(path);
        // Removes the same-named entry in the current folder and then runs copyFile with the
        // original path. For example, path /data/x.pdf while viewing /sdcard/Docs deletes
        // /sdcard/Docs/x.pdf.
        File delete = new File(localFileMainFragment.path + "/" + copyFile.getName());
        FileUtil.deleteFile(delete);
        copyFile(path);
    }

    @Override
    protected void dealCopyOperate(final String path) {
        Thread copyFileTh = new Thread() {
            public void run() {
                // The copy runs off the UI thread. A result of 0 from FileUtil.copy counts as
                // success and any other value as failure, and the outcome is sent as a message so
                // views are only touched on the handler's thread.
                int result = FileUtil.copy(getActivity(), path, localFileMainFragment.path);
                if (result == 0) {
                    mHandler.sendEmptyMessage(SAVE_FILE_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(SAVE_FILE_FAIL);
                }
            }
        };
        copyFileTh.start();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this fragment and runs handleMessage there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_FILE_SUCCESS:
                    // Both outcomes dismiss the base class's progress dialog. Only success also
                    // finishes the host activity; on failure the picker stays open.
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(),
                            R.string.save_success,
                            Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case SAVE_FILE_FAIL:
                    mProgressDialog.dismiss();
                    Toast.makeText(getActivity(),
                            R.string.save_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public boolean onBackPressedIntercept() {

        // Consumes back presses while the list can move up a folder. With no list, or at its top,
        // it returns false so the default back handling runs.
        return localFileMainFragment != null && localFileMainFragment.goBack();
    }

    /**
     * headBarView is assigned in setViews, so this only works after setViews has run.
     */
    public void hideHeader(){
        headBarView.setVisibility(View.GONE);
    }

    /**
     * Delegates to the list, which exists only if storage was mounted in setLayoutView.
     */
    public void pushFolder(FileBean model){
        localFileMainFragment.pushFolder(model);
    }

}
