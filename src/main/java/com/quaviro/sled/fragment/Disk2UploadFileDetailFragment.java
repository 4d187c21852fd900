/*
 * Shows a local file passed in through the launching Intent and uploads it to a chosen disk
 * folder. The file's icon and name are shown, along with a default target folder labelled with the
 * private category's name. The user can pick another folder before saving. saveFile and
 * saveDirPath are the state shared between the view setup, the folder chooser and the upload. The
 * upload runs on a worker thread that creates or reuses an UploadDiskModel record and passes it to
 * DiskSdkClient. The worker then posts the outcome back to the UI handler.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskSortNameModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.NoPermissionUseDiskView;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

public class Disk2UploadFileDetailFragment extends CMBaseFragment implements View.OnClickListener{
    protected View cancelView;
    protected ImageView iconView;
    protected TextView nameView;
    protected View chooseSaveDirLayout;
    protected TextView saveDirPathView;
    protected View saveView;
    /**
     * Set once in onViewCreated and read later by the upload thread through its absolute path,
     * name, size and modification time.
     */
    protected File saveFile;
    /**
     * Default upload target. It is replaced only by a folder that the chooser reports as
     * uploadable.
     */
    protected String saveDirPath = "/Private";
    /**
     * Updated on every resume from the cached category list.
     */
    protected NoPermissionUseDiskView noPermissionUseDiskView;
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_upload_file_detail_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "saveFilePath" extra arrives URL-encoded and is decoded before use, so "a%20b.txt"
        // becomes "a b.txt"; URLDecoder also turns '+' into a space.
        String saveFilePath = getIntent().getStringExtra("saveFilePath");
        saveFilePath = URLDecoder.decode(saveFilePath);
        saveFile = new File(saveFilePath);
        // A missing file shows a toast and closes the screen, and the early return skips the label
        // and icon setup that follows.
        if(!saveFile.exists()){
            BaseApplication.Instance.postToast(R.string.not_found_this_file, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // The folder label takes the name of the first cached category whose type is
        // STATIC_TYPE_PRIVATE, to match the "/Private" default; if the cache is null or has no
        // such entry, the localized title is used instead.
        List<DiskSortNameModel.SortModel> categoryList = Disk2MainFragment.loadSortModelCache();
        String saveTypeName = null;
        if(categoryList != null){
            for (DiskSortNameModel.SortModel model : categoryList){
                if(model.getType() == DiskSortNameModel.STATIC_TYPE_PRIVATE){
                    saveTypeName = model.getName();
                    break;
                }
            }
        }
        if(saveTypeName == null)
            saveTypeName = getString2(R.string.mydisk_activity_title_tv);
        saveDirPathView.setText(saveTypeName);
        // The large icon is chosen from the file name alone, not from the file's contents.
        iconView.setImageResource(FileUtil.getFileLargeIconByName(saveFile.getName()));
        nameView.setText(saveFile.getName());
    }

    @Override
    protected void initViews() {
        super.initViews();
        cancelView = findViewById(R.id.cancel_view);
        iconView = (ImageView) findViewById(R.id.icon_view);
        nameView = (TextView) findViewById(R.id.name_view);
        chooseSaveDirLayout = findViewById(R.id.choose_save_dir_layout);
        saveDirPathView = (TextView) findViewById(R.id.save_dir_path_view);
        saveView = findViewById(R.id.save_view);
        noPermissionUseDiskView = (NoPermissionUseDiskView)findViewById(R.id.no_permission_to_use_disk);
        Disk2Util.updatePersonalPermissions();
    }
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Three outcomes depend on the cached category list: an empty list gives setData(false,
        // true), a non-empty list gives setData(true, true), and a null cache leaves the view as
        // it was.
        if(Disk2MainFragment.loadSortModelCache()!=null&&Disk2MainFragment.loadSortModelCache().isEmpty()){
            noPermissionUseDiskView.setData(false,true);
        }
        if(Disk2MainFragment.loadSortModelCache()!=null&&!Disk2MainFragment.loadSortModelCache().isEmpty()){
            noPermissionUseDiskView.setData(true,true);
        }
    }
    @Override
    protected void initListeners() {
        super.initListeners();
        chooseSaveDirLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by which bound view was tapped; cancel reports RESULT_CANCELED to
        // the caller before closing.
        if(v.equals(chooseSaveDirLayout)) {
            startChooseSaveDir();
        } else if(v.equals(saveView)) {
            startUpload();
        } else if(v.equals(cancelView)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private  void startUpload(){
        // The dialog cannot be cancelled, so the user stays on this screen until the worker posts
        // a result.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.save_in));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(){
            // Written by the worker thread and read by the runnable it posts; null means every
            // step succeeded.
            Throwable ex;
            @Override
            public void run() {
                super.run();
                try {
                    // An existing record for the same absolute path and target folder is reused,
                    // so saving the same file to the same folder twice does not add a second
                    // record. Only a new record takes lastModified from the file; a reused one
                    // keeps its stored value.
                    UploadDiskModel uploadDiskModel = UploadDiskModel.getSingle(saveFile.getAbsolutePath(), saveDirPath);
                    if(uploadDiskModel == null){
                        uploadDiskModel = new UploadDiskModel();
                        uploadDiskModel.setLocalPath(saveFile.getAbsolutePath());
                        uploadDiskModel.setLastModified(saveFile.lastModified());
                        uploadDiskModel.setTargetDir(saveDirPath);
                    }
                    // Name and size are refreshed on both new and reused records before saving,
                    // since the file may have changed since the record was made.
                    uploadDiskModel.setName(saveFile.getName());// 文件名用最新的
                    uploadDiskModel.setSize(saveFile.length());// 大小用最新的
                    uploadDiskModel.save();

                    // Any Throwable from the lookup, save or upload is caught and treated as a
                    // failure.
                    DiskSdkClient.getInstance().upload(uploadDiskModel, null);
                } catch (Throwable e) {
                    ex = e;
                    e.printStackTrace();
                }
                // The outcome is posted to the UI handler because the dialog and finish() must be
                // called on the main thread. On success the screen closes through the dialog's
                // callback; on failure it stays open with a formatted error, so the user can try
                // again.
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(ex == null){
                            progressDialog.success(UITools.getLocaleTextResource(R.string.save_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    finish();
                                }
                            });
                        } else {
                            progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.save_fail)), null);
                        }
                    }
                });
            }
        }.start();
    }
    private void startChooseSaveDir(){
        // Opens the folder picker. A RESULT_OK reply carries the "dirName", "fullPath" and
        // "uploadAble" extras, and any other result code leaves the current choice unchanged.
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(getActivity());
        baseActivity.startActivityForResult(intent, baseActivity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK) {
                    String dirName = data.getStringExtra("dirName");
                    String dir = data.getStringExtra("fullPath");
                    boolean uploadAble = data.getBooleanExtra("uploadAble",false);
                    // A folder without upload permission is rejected with a toast, and the earlier
                    // saveDirPath and label are kept.
                    if(!uploadAble){
                        Toast.makeText(getActivity(), R.string.no_upload_permission,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    saveDirPath = dir;
                    saveDirPathView.setText(dirName);
                }
            }
        });
    }
}
