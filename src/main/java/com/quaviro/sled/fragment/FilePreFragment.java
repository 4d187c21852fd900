/*
 * Shows a two-tab screen, documents and pictures, and each tab has its own child fragment inside
 * frame_layout. Tapping a tab recolors the tab headers and records which fragment to show and
 * which to hide in showFragment and hideFragment. It then asks for read-external-storage
 * permission, and only the grant callback swaps the fragments. Each resume repeats the check after
 * 500 ms, so coming back from system settings with the permission granted shows the current tab. A
 * denial opens a dialog that either opens the permission settings or closes the screen as
 * cancelled.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.disk.R;
import com.quaviro.sled.util.PermissionsDispatcherUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class FilePreFragment extends CMBaseFragment {
    private TextView tvDoc,tvPic;
    private View viewDoc,viewPic;
    private LinearLayout layoutDoc,layoutPic;
    private FrameLayout contentLayout;
    /**
     * Set by the tab listeners and read later in the permission callback; the document tab is the
     * default pair.
     */
    private Fragment showFragment,hideFragment;
    private FileDocFragment docFragment;
    private FilePicFragment picFragment;
    private RxPermissions rxPermissions;
    /**
     * Denial dialog, kept so a later check can see whether it is still on screen.
     */
    private CommonDialog2 commonDialog2;
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_file_pre_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvDoc = (TextView) findViewById(R.id.tv_document);
        tvPic = (TextView) findViewById(R.id.tv_pic);
        viewDoc = findViewById(R.id.view_document);
        viewPic = findViewById(R.id.view_pic);
        layoutDoc = (LinearLayout) findViewById(R.id.layout_docment);
        layoutPic = (LinearLayout) findViewById(R.id.layout_pic);
        contentLayout = (FrameLayout) findViewById(R.id.frame_layout);
        docFragment = new FileDocFragment();
        picFragment = new FilePicFragment();
        // Documents start selected, which matches the first switch done after the initial grant.
        showFragment = docFragment;
        hideFragment = picFragment;
        rxPermissions = new RxPermissions(getBaseActivity());
    }
    private void checkPermission() {
        // No new request is made while the denial dialog is up, so the 500 ms resume check does
        // not stack another prompt or dialog behind it.
        if(commonDialog2 != null && commonDialog2.isShowing())
            return;
        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Any earlier dialog is dismissed first, so at most one denial dialog is
                        // shown.
                        if (commonDialog2 != null && commonDialog2.isShowing()) {
                            commonDialog2.dismiss();
                        }
                        if (!permission.granted) {   //用户拒绝了该请求
                            commonDialog2 = new CommonDialog2.Builder(getActivity2())
                                    .setMessage(UITools.getLocaleTextResource(R.string.storage_permission_has_been_denied))
                                    .setPositiveButton(UITools.getLocaleTextResource(R.string.setting_text))
                                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, View view, int which) {
                                            // BUTTON_POSITIVE is the settings button; any other
                                            // button closes the screen with RESULT_CANCELED.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                PermissionsDispatcherUtil.openPermissionSetting(getContext());
                                            }else{
                                                setResult(Activity.RESULT_CANCELED);
                                                finish();
                                            }
                                        }
                                    }).create();
                            commonDialog2.show();
                        } else {
                            // Permission granted: show the currently selected fragment and hide
                            // the other.
                            switchFragment(showFragment,hideFragment);
                        }
                    }
                });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Runs 500 ms after the fragment resumes; rootView serves only as the handler for the
        // post.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        }, 500);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        layoutDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDocSelect();
                // The pair must be set before checkPermission, because the grant callback reads
                // these fields when it arrives.
                showFragment = docFragment;
                hideFragment = picFragment;
                checkPermission();
                docFragment.clearSelected();
            }
        });
        layoutPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPicSelect();
                showFragment = picFragment;
                hideFragment = docFragment;
                picFragment.clearSelected();
                checkPermission();
            }
        });

    }

    private void setDocSelect(){
        // The selected tab gets the select color and a visible indicator. The other gets the
        // normal color and an INVISIBLE indicator, which still keeps its space in the layout.
        tvPic.setTextColor(getResources2().getColor(R.color.file_pre_title_normal_color));
        viewPic.setVisibility(View.INVISIBLE);
        tvDoc.setTextColor(getResources2().getColor(R.color.file_pre_title_select_color));
        viewDoc.setVisibility(View.VISIBLE);
    }
    private void setPicSelect(){
        tvDoc.setTextColor(getResources2().getColor(R.color.file_pre_title_normal_color));
        viewDoc.setVisibility(View.INVISIBLE);
        tvPic.setTextColor(getResources2().getColor(R.color.file_pre_title_select_color));
        viewPic.setVisibility(View.VISIBLE);
    }

    /**
     * The first time a fragment is shown it is added to frame_layout; after that it is only hidden
     * and shown, so each tab's fragment stays attached with its state. Example: a first tap on
     * pictures adds picFragment and hides docFragment, and a later tap on documents only flips
     * visibility.
     */
    private void switchFragment(Fragment shouldActive, Fragment shouldHide) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tt = fragmentManager.beginTransaction();
        tt.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if(!shouldActive.isAdded()){
            tt.hide(shouldHide).add(R.id.frame_layout,shouldActive).show(shouldActive).commit();
        }else
            tt.hide(shouldHide).show(shouldActive).commit();
    }
}
