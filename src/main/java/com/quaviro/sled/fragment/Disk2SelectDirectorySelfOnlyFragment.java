/*
 * Shows the user's own folders in a read-only child list so a target directory can be picked, and
 * returns that directory when OK is tapped. Opening a subfolder swaps the main title for a
 * directory title bar and records the folder's id and upload flag through changeCurrentFragment.
 * Back presses pop the child back stack and restore the previous title and directory before the
 * host itself handles back. Each resume requests READ_PHONE_STATE until one request succeeds, then
 * reloads the list if it is still empty.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.util.Method;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.sled.view.CommonDialog2;

public class Disk2SelectDirectorySelfOnlyFragment
        extends CMBaseFragment
{

    protected View backView;
    protected View okView;
    protected TextView titleView;

    protected View directoryTitleBarLayout;
    protected View directoryBackView;
    protected TextView directoryTitleView;

    protected Disk2MyselfFileListFragment selfF;

    protected String currentDirectory;
    protected boolean uploadAble;

    protected boolean isCheckPermission;
    protected CommonDialog2 permissionDialog;

    /**
     * Called when the child list opens a deeper fragment. It shows the directory bar, titles it
     * and takes the new fragment's directory before the new fragment is current.
     */
    protected Method.Action1<CMBaseFragment> onGoNextFragmentListener = new Method.Action1<CMBaseFragment>()
    {

        @Override
        public void invoke(CMBaseFragment f)
        {
            setBarLayout(false);
            setTitleBarViews(f);
            changeCurrentFragment(f);
        }

    };

    /**
     * Answers false for every model, whether or not the select-all flag is set.
     */
    protected Method.Func2<DiskModel, Boolean, Boolean> onDiskModelSelectedListener = new Method.Func2<DiskModel, Boolean, Boolean>()
    {
        @Override
        public Boolean invoke(DiskModel diskModel, Boolean selectAllWay)
        {
            return false;
        }
    };

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container,
            android.os.Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.disk2_select_directory_self_only_fragment, null);
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The child list is added with no back-stack entry, so it stays as the root that
        // onBackPressedIntercept returns to when the stack empties.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        selfF = new Disk2MyselfFileListFragment();
        selfF.setOnGoNextFragmentListener(onGoNextFragmentListener);
        selfF.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
        // Read-only mode is set before commit so the list starts in that mode.
        selfF.setReadOnly(true);
        ft.add(R.id.fragment_layout, selfF);
        // commitAllowingStateLoss lets the add go through even if state was already saved, at the
        // cost of the add not being recorded in that saved state.
        ft.commitAllowingStateLoss();
        // Seeds the title and currentDirectory from the root list, so OK has a value before any
        // navigation.
        setTitleBarViews(selfF);
        changeCurrentFragment(selfF);
    }

    @Override
    public void onFragmentResume()
    {
        super.onFragmentResume();
        doCheckPermissions();
    }

    private void doCheckPermissions()
    {
        // Skips the request once it has succeeded. The flag is set only in the success callback,
        // so an unsuccessful request is tried again on the next resume.
        if(isCheckPermission)
            return;
        // Avoids stacking a second request while the permission dialog is still on screen.
        if(permissionDialog != null && permissionDialog.isShowing())
            return;
        PermissionDetector detecor = new PermissionDetector(getBaseActivity());
        detecor.setSuccessCallback(new Method.Action()
        {
            @Override
            public void invoke()
            {
                isCheckPermission = true;
                if(permissionDialog != null && permissionDialog.isShowing())
                {
                    permissionDialog.dismiss();
                }
                if(selfF instanceof Disk2FileListFragment)
                {
                    Disk2FileListFragment fileListF = (Disk2FileListFragment) selfF;
                    // Reloads only when the list view and its adapter exist and the adapter holds
                    // zero rows. A missing view, a missing adapter or rows already loaded end the
                    // callback.
                    if(fileListF.listView == null || fileListF.listView.getAdapter() == null || fileListF.listView.getAdapter().getCount() > 0)
                        return;
                    fileListF.reload();
                }
            }
        }).requestEach(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        backView = (View) findViewById(R.id.back_view);
        okView = (View) findViewById(R.id.ok_view);
        titleView = (TextView) findViewById(R.id.title_view);

        directoryTitleBarLayout = (View) findViewById(R.id.directory_title_bar_layout);
        directoryBackView = (View) findViewById(R.id.directory_back_view);
        directoryTitleView = (TextView) findViewById(R.id.directory_title_view);
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        okView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // currentDirectory keeps the last non-empty id seen, and uploadAble reflects the
                // fragment that is current now.
                Intent data = new Intent();
                data.putExtra("dir", currentDirectory);
                data.putExtra("uploadAble", uploadAble);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        directoryBackView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept()
    {
        // With one entry, popping returns to the root list, so the main title comes back. With
        // more entries, the second-to-last child fragment becomes current, since the last is the
        // one being popped. With no entries, back goes to the base class.
        FragmentManager fm = getChildFragmentManager();
        int c = fm.getBackStackEntryCount();
        if(c > 0)
        {
            if(c == 1)
            {
                setBarLayout(true);
                changeCurrentFragment(selfF);
            }
            else
            {
                if (fm.getFragments().size() >= 2) {
                    Fragment f = fm.getFragments().get(fm.getFragments().size() - 2);
                    setTitleBarViews(f);
                    changeCurrentFragment(f);
                }
            }
            fm.popBackStack();
            return true;
        }
        return super.onBackPressedIntercept();
    }

    /**
     * Only CMBaseFragment children supply a title. Other fragments leave the previous text in
     * place.
     */
    protected void setTitleBarViews(Fragment f)
    {
        if(f instanceof CMBaseFragment)
        {
            directoryTitleView.setText(((CMBaseFragment) f).getTitle());
        }
    }

    protected void setBarLayout(boolean isMain)
    {
        if(isMain)
        {
            titleView.setVisibility(View.VISIBLE);
            directoryTitleBarLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            titleView.setVisibility(View.INVISIBLE);
            directoryTitleBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * uploadAble is cleared first, so any fragment that is not a Disk2FileListFragment yields
     * false. An empty directory id leaves the earlier currentDirectory unchanged.
     */
    protected void changeCurrentFragment(Fragment f)
    {
        uploadAble = false;
        if(f instanceof Disk2FileListFragment)
        {
            Disk2FileListFragment disk2FileListFragment = (Disk2FileListFragment) f;
            String dir = disk2FileListFragment.getCurrentDirectoryId();
            if(!TextUtils.isEmpty(dir))
            {
                currentDirectory = dir;
            }
            if (disk2FileListFragment.isUploadAble())
            {
                uploadAble = true;
            }
        }
    }

}
