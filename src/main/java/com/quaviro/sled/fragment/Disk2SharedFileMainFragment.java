package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.util.Method;

import java.io.Serializable;
import java.util.List;

/**
 * What a share holds (the "model" extra is a DiskShareModel), or the contents of one folder (a
 * DiskModel), as a file list that opens sub-folders on top of itself; back closes them one by one.
 */
public class Disk2SharedFileMainFragment extends CMBaseFragment {
    protected View backView;
    protected Disk2FileListFragment rootFragment;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_shared_file_main_fragment, null);
    }

    @Override
    protected void initViews() {
        Serializable model = getIntent().getSerializableExtra("model");
        if (model instanceof DiskShareModel) {
            // reads the share and the save-button flag from the intent itself
            rootFragment = new Disk2SharedFileListFragment();
            setTitle(((DiskShareModel) model).getName());
        } else if (model instanceof DiskModel) {
            DiskModel dirModel = (DiskModel) model;
            rootFragment = new Disk2FileListFragment();
            rootFragment.setTitle(dirModel.getName());
            rootFragment.setPath(dirModel.getName());
            rootFragment.setCurrentDirectory(dirModel.getId());
            rootFragment.setCurrentDirectoryId(dirModel.getId());
            rootFragment.setCurrentDirectoryModel(dirModel);
            rootFragment.setIsUploadAble(dirModel.isUploadAble());
            rootFragment.setEditable(dirModel.isEditable());
            setTitle(dirModel.getName());
        }
        super.initViews();
        backView = findViewById(R.id.back_view);
        if (rootFragment != null) {
            // a sub-folder opened in the list names the bar
            rootFragment.setOnGoNextFragmentListener(new Method.Action1<CMBaseFragment>() {
                @Override
                public void invoke(CMBaseFragment next) {
                    if (headBarTitleView != null)
                        headBarTitleView.setText(next.getTitle());
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootFragment != null && getChildFragmentManager().findFragmentById(R.id.fragment_layout) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_layout, rootFragment).commitAllowingStateLoss();
        }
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
    }

    /** Closes the top sub-folder first (its title becomes the bar's); at the top, leaves. */
    @Override
    public boolean onBackPressedIntercept() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            List<Fragment> shown = fm.getFragments();
            if (!shown.isEmpty() && shown.get(shown.size() - 1) instanceof CMBaseFragment && headBarTitleView != null)
                headBarTitleView.setText(((CMBaseFragment) shown.get(shown.size() - 1)).getTitle());
            return true;
        }
        return super.onBackPressedIntercept();
    }
}
