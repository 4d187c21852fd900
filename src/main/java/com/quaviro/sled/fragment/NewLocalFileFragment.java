/*
 * Hosts a file picker screen that puts either a recent-files fragment or a local folder browser
 * into content_layout, chosen by the intent's onlyLocalFile flag. In the default mode a two-item
 * SegmentView switches between the two by hiding one fragment and adding or showing the other.
 * With onlyLocalFile set, the header bar is hidden and only the folder browser is added. When the
 * browser's view is created, the folders from the external storage directory down to
 * DirectoryUtil's root directory are pushed into it, so it opens at that root.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.SegmentView;

import java.io.File;
import java.util.Stack;

public class NewLocalFileFragment extends CMBaseFragment implements Method.Action1<String> {
    protected FrameLayout contentLayout;
    protected MyLocalMainFragment mLocalMainFragment;
    protected FilePreFragment mFilePreFragment;

    protected View backView;
    protected SegmentView segmentView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_local_file_fragment, null);
        return view;
    }

    private int mSearchType = 0;

    @Override
    public void invoke(String filePath) {
    }

    /**
     * Read once in initViews from the hosting intent. True hides the header bar and shows only the
     * local browser, and initSegmentView is then never called.
     */
    private boolean onlyLocalFile = false;

    @Override
    protected void initViews() {
        super.initViews();
        onlyLocalFile = getIntent().getBooleanExtra("onlyLocalFile", false);
        backView = (View) findViewById(R.id.back_view);
        segmentView = (SegmentView) findViewById(R.id.segment_view);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        mLocalMainFragment = new MyLocalMainFragment();
        // The folder chain is pushed only once the browser's view exists, which happens when the
        // browser is first added, either in initViews or on the first switch to index 1.
        mLocalMainFragment.setOnFragmentListener(new OnFragmentListener() {
            @Override
            public void onViewCreated(CMBaseFragment fragment, View view, Bundle savedInstanceState) {
                super.onViewCreated(fragment, view, savedInstanceState);
                // Posted to the UI handler so the pushes run after this onViewCreated callback
                // returns rather than inside it.
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The stack is filled from the root directory upward, so popping it pushes
                        // the outermost folder first and leaves the root directory on top.
                        Stack<FileBean> data = new Stack<FileBean>();
                        File sdcard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                        File path = new File(DirectoryUtil.getRootDirectory());
                        // The walk stops only at the external storage directory, so the root
                        // directory is expected to lie below it; if the two are equal, nothing is
                        // pushed. Folders for which createFileBean returns null are skipped.
                        while (!path.equals(sdcard)){
                            FileBean bean = LocalFileListFragment.createFileBean(path, null);
                            if (bean != null){
                                data.add(bean);
                            }
                            path = path.getParentFile();
                        }

                        while(!data.isEmpty()){
                            mLocalMainFragment.pushFolder(data.pop());
                        }
                    }
                });
            }
        });
        mFilePreFragment = new FilePreFragment();
        // The recent-files fragment is shown by default, matching segment index 0 set in
        // initSegmentView.
        Fragment showFragment = mFilePreFragment;
        if(onlyLocalFile) {
            headBarLayout.setVisibility(View.GONE);
            showFragment = mLocalMainFragment;
        }else{
            initSegmentView();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content_layout, showFragment).commit();
    }

    private void initSegmentView(){
        segmentView.setTextColorN(ATCompileUtil.ATColor.COMMON_FG);
        segmentView.setTextColorP(ATCompileUtil.ATColor.COMMON_BG);
        String lately = UITools.getLocaleTextResource(R.string.lately);
        String all = UITools.getLocaleTextResource(R.string.blog_menu_all);
        segmentView.setContent(lately, all);
        segmentView.setIndex(0);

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
        segmentView.setOnIndexChangedListener(new SegmentView.OnIndexChangedListener() {
            @Override
            public void onChanged(SegmentView view, int index) {
                // Index 0 shows the recent-files fragment and index 1 the folder browser. Before
                // the browser is shown, its inner list, when it exists, is told the current path
                // changed and is scrolled back to the top.
                if(index == 0){
                    switchFragment(mFilePreFragment, mLocalMainFragment);
                }else if(index == 1){
                    if (mLocalMainFragment != null && mLocalMainFragment.localFileMainFragment != null){
                        mLocalMainFragment.localFileMainFragment.onCurrentPathChanged();
                        mLocalMainFragment.localFileMainFragment.refreshToTop();
                    }
                    // Set before the switch, so the flag is already in place when the browser is
                    // added or shown.
                    mLocalMainFragment.isHideHeader = true;
                    switchFragment(mLocalMainFragment, mFilePreFragment);
                }
            }
        });


    }

    /**
     * Hides hideFragment and, in one faded transaction, either adds showFragment to content_layout
     * on its first use or just shows it afterwards. The fragments are hidden rather than replaced,
     * so each stays attached between switches.
     */
    private void switchFragment(Fragment showFragment, Fragment hideFragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (!showFragment.isAdded()) { //判断当前的Fragment是否已经被添加
            ft.hide(hideFragment).add(R.id.content_layout, showFragment).commit();
        } else {
            ft.hide(hideFragment).show(showFragment).commit();
        }
    }

}
