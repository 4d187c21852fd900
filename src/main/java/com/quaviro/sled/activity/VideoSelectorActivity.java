/*
 * Lets the user either record a new clip or pick an existing one from a grid, and returns the
 * chosen file path to the caller in the result extra path. The two fragments share
 * fragment_layout. switchView hides both and shows the one for viewIndex (0 for recording, 1 for
 * the grid), adding it on first use. Each onResume requests camera and storage permissions:
 * success shows the view for viewIndex and failure closes the activity. Both fragment listeners
 * end in finishWithResult, which finishes only when the file exists.
 */
package com.quaviro.sled.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.VideoGridFragment;
import com.quaviro.sled.fragment.VideoRecordFragment;
import com.quaviro.sled.model.ShortVideoModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoSelectorActivity extends CMBaseActivity {

    protected View normalBarLayout;
    protected View backView;
    protected View editView;
    protected View editBarLayout;
    protected View editCancelView;
    protected View editCompleteView;
    protected View gotoGridView;

    protected VideoRecordFragment recordFragment;
    protected VideoGridFragment gridFragment;

    /**
     * Holds which fragment is shown: 0 for recording, 1 for the grid. It starts from the viewIndex
     * extra (default 0) and is updated by switchView, so a resume returns to the last view shown.
     */
    protected int viewIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_selector_activity);

        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so switchView is reapplied each time the activity comes back, not
        // only on first start.
        checkCameraPermission();
    }

    protected void initFragment(){
        // The fragments are only created here. switchView adds them to the container later, once
        // permissions are granted.
        viewIndex = getIntent().getIntExtra("viewIndex", 0);

        recordFragment = new VideoRecordFragment();
        recordFragment.setListener(new VideoRecordFragment.VideoRecordListener() {
            @Override
            public boolean onCompressBefore() {
                return false;
            }

            @Override
            public boolean onCompressed(File tmpFile, ProgressDialog dialog) {
                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // Saves into the user root directory under a name with one-second resolution. For
                // example, a clip finished at 09:30:15 gets a name ending in _093015.mp4.
                String savePath = DirectoryUtil.getUserRootDir() + "/v_" + format.format(now) + ".mp4";
                File saveFile = new File(savePath);
                tmpFile.renameTo(saveFile);

                // Returns the new path straight away, without going back to the grid.
                finishWithResult(savePath);
                return false;
            }
        });

        gridFragment = new VideoGridFragment();
        gridFragment.setOnVideoGridFragmentListener(new VideoGridFragment.VideoGridFragmentListener() {
            @Override
            public void onAddItemClick() {

            }

            @Override
            public void onSelected(String localPath) {
                finishWithResult(localPath);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        normalBarLayout = findViewById(R.id.normal_bar_layout);
        backView = findViewById(R.id.back_view);
        editView = findViewById(R.id.edit_view);
        editBarLayout = findViewById(R.id.edit_bar_layout);
        editCancelView = findViewById(R.id.edit_cancel_view);
        editCompleteView = findViewById(R.id.edit_complete_view);
        gotoGridView = findViewById(R.id.goto_grid_view);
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

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode swaps the normal bar for the edit bar. Cancel and complete swap the
                // bars back and differ only in which grid method they call.
                normalBarLayout.setVisibility(View.INVISIBLE);
                editBarLayout.setVisibility(View.VISIBLE);
                gridFragment.startEditMode();
            }
        });

        editCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalBarLayout.setVisibility(View.VISIBLE);
                editBarLayout.setVisibility(View.INVISIBLE);
                gridFragment.editCancel();
            }
        });

        editCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normalBarLayout.setVisibility(View.VISIBLE);
                editBarLayout.setVisibility(View.INVISIBLE);
                gridFragment.editComplete();
            }
        });

        gotoGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops recording, then switches to the grid view.
                recordFragment.stopRecord();
                switchView(1);
            }
        });
    }

    protected void switchView(int index){
        this.viewIndex = index;

        // Defaults to the record fragment, so any index other than 1 shows recording. Only index 0
        // updates the bar buttons.
        Fragment to = recordFragment;
        if(index == 0){
            // The grid shortcut appears only when at least one ShortVideoModel is stored.
            gotoGridView.setVisibility(ShortVideoModel.count() > 0 ? View.VISIBLE : View.INVISIBLE);
            editView.setVisibility(View.INVISIBLE);
        }
        else if(index == 1) {
            to = gridFragment;
            gotoGridView.setVisibility(View.INVISIBLE);
            editView.setVisibility(View.VISIBLE);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // isAdded chooses between show and add, so each fragment is added to fragment_layout only
        // once. Hiding both fragments first leaves just the target visible.
        if(to.isAdded())
            ft.hide(recordFragment).hide(gridFragment).show(to).commitAllowingStateLoss();
        else
            ft.hide(recordFragment).hide(gridFragment).add(R.id.fragment_layout, to).show(to).commitAllowingStateLoss();

    }

    protected void finishWithResult(String path){
        File file = new File(path);
        if(file.exists()){
            // The ShortVideoModel record for this path is deleted before the path goes back to the
            // caller, whether the clip was just recorded or picked from the grid.
            ShortVideoModel.delete(path);

            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
        else
            setResult(RESULT_CANCELED, null);
    }



    /**
     * request permissions for camera and storage
     */
    private void checkCameraPermission(){
        // Sets both callbacks and then requests the camera, read-storage and write-storage
        // permissions. Success shows the view held in viewIndex, and failure closes the screen.
        new PermissionDetector(getActivity()).setSuccessCallback(new Method.Action() {
            @Override
            public void invoke() {
                switchView(viewIndex);
            }
        }).setFailCallback(new Method.Action() {
            @Override
            public void invoke() {
                finish();
            }
        }).requestEach(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
