/*
 * Lets the user pick a target directory and returns it to the caller as an activity result.
 * onViewCreated sets read-only mode, ONLY_SELECT_DIR and a listener that returns false for every
 * model before the base setup runs. Each time the shown fragment changes, changeCurrentFragment
 * records the directory and root id and shows OK only where uploading is allowed. For organisation
 * folders that permission comes from a background lookup. Permission events on the bus update OK
 * for the current directory, and OK returns dir, fullPath, uploadAble and rootId.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.ClientPersonalPermissionsModel;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.NoPermissionUseDiskView;
import com.google.common.eventbus.Subscribe;

import org.json.JSONObject;

/** 选择起始目录*/
public class Disk2SelectDirectoryFragment extends Disk2MainFragment {
    // UI
    protected View backView, okView;
    // 私有
    protected String currentDirectory;
    /**
     * Matches currentDirectory, except that "/Private" becomes "Private" and organisation folders
     * use the trailing id segment.
     */
    protected String rootId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroy, so the permission
        // subscriber below stops receiving events once the fragment is destroyed.
        CommonEventBus.getInstance().registerEventBus(this);
        return inflater.inflate(R.layout.disk2_select_directory_fragment, null);
    }

    @Override
    public void onDestroy() {
        CommonEventBus.getInstance().unregisterEventBus(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        okView = findViewById(R.id.ok_view);
    }

    @Override
    protected void setHasPermissionToUseDiskView(boolean hasPermission, boolean hasBackView, NoPermissionUseDiskView noPermissionView){
        super.setHasPermissionToUseDiskView(hasPermission, hasBackView, noPermissionView);
        // The base handling always runs first, and the view is only filled in when one was passed.
        if(null == noPermissionView){
            return;
        }
        noPermissionView.setData(hasPermission, hasBackView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Disk2SelectDirectoryFragment.this.onBackPressed();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lastRootFragment != currentFragment) {
                    CharSequence dirName = directoryTitleView.getText();
                    if(TextUtils.isEmpty(dirName)){

                    }
                }
                Intent data = new Intent();
                // uploadAble is always sent as true, whatever permission the directory has.
                data.putExtra("dir", currentDirectory);
                data.putExtra("fullPath", getFullPath());
                data.putExtra("uploadAble", true);
                data.putExtra("rootId", rootId);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super.onViewCreated so the base setup sees this listener, read-only mode and
        // the directory-only mode.
        onDiskModelSelectedListener = new Method.Func2<DiskModel, Boolean, Boolean>() {
            @Override
            public Boolean invoke(DiskModel diskModel, Boolean download) {
                return false;
            }
        };
        readOnly = true; // 目录选择，无法其他操作
        operateMode = Disk2MainFragment.OperateMode.ONLY_SELECT_DIR;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void changeCurrentFragment(Fragment f) {
        super.changeCurrentFragment(f);
        // OK starts hidden on every change and is shown again only when the new fragment allows
        // upload.
        okView.setVisibility(View.INVISIBLE);
        if (f instanceof Disk2FileListFragment) {
            Disk2FileListFragment fm = (Disk2FileListFragment) f;
            String dir = fm.getCurrentDirectoryId();
            if (!TextUtils.isEmpty(dir)) {
                currentDirectory = dir;
                rootId = currentDirectory;
                // For example, "/Private" becomes "Private", while "/Public" stays unchanged.
                if(rootId.equals("/Private")){
                    rootId = "Private";
                }
            }
            okView.setVisibility(fm.isUploadAble() ? View.VISIBLE : View.INVISIBLE);
        }
        // This check runs after the list check, so for an organisation fragment OK stays hidden
        // until the background lookup answers.
        if (f instanceof Disk2OrgFileListFragment) {
            okView.setVisibility(View.INVISIBLE);
            Disk2OrgFileListFragment fm = (Disk2OrgFileListFragment) f;
            String dir = fm.getCurrentDirectoryId();
            String orgId = "";
            // For example, "/Org/abc" splits into "", "Org", "abc", giving the id "abc". "/Org"
            // gives only two parts, so the id stays "".
            String[] strArr = dir.split("/");
            if(strArr.length > 2){
                orgId = strArr[strArr.length - 1];
            }
            final String finalOrgId = orgId;
            rootId = finalOrgId;
            new Thread(new Runnable() {
               @Override
               public void run() {
                   try {
                       DiskModel orgInfo = Disk2Util.getOrgInfo(finalOrgId);
                       final boolean uploadFileAble = orgInfo.isUploadAble();
                       // The result is applied only if the user is still on the same fragment, and
                       // the view change is posted to the UI thread.
                       if(currentFragment == f){
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   okView.setVisibility(uploadFileAble?View.VISIBLE:View.INVISIBLE);
                               }
                           });
                       }
                   } catch (Exception e) {
                        // A failed lookup leaves OK hidden.
                        e.printStackTrace();
                   }
               }
            }).start();
        }
    }

    @Subscribe
    public void onPersonalPermissionsChange(JSONObject object) {
        // Ignores bus events that do not carry the permissions model.
        if(object == null || !object.has("client_personal_permissions_model_event_bus_flag"))
            return;
        try {
            ClientPersonalPermissionsModel flag = (ClientPersonalPermissionsModel)object.get("client_personal_permissions_model_event_bus_flag");
            String curDir = JsonUtil.getString(object, "client_personal_permissions_model_event_bus_dir_flag");
            // Only an event for the directory currently selected here changes the OK button.
            if(curDir == null || !curDir.equals(currentDirectory))
                return;
            okView.setVisibility(flag.isUploadAble() ? View.VISIBLE : View.INVISIBLE); // 如果禁用上传，ok都不可见
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
