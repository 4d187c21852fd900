/*
 * Shows the disk "More" screen with a back button, a share-management entry and a transfers entry,
 * each entry opening its fragment through NormalFragmentActivity. initViews hides the share entry
 * based on the cached share menu settings, and initListeners attaches the click handlers;
 * shareManageView is assigned in initViews and used in initListeners, so initViews must run first.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.ClientMenuShareModel;

public class Disk2MoreFragment extends CMBaseFragment {
    @Nullable
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disk2_more_fragment_layout, null);
    }


    private View shareManageView;

    @Override
    protected void initViews() {
        super.initViews();
        shareManageView = findViewById(R.id.disk_more_share_manage);

        //分享管理
        ClientMenuShareModel clientMenuShareModel = Disk2SharedMainFragment.loadClientMenuShareModelCache();
        // With no cached settings the share entry stays visible; it is hidden only when the cache
        // says neither my shares nor shares to me are allowed.
        if(clientMenuShareModel != null){

            boolean hasSharedView =  (clientMenuShareModel.isMyShareAble() || clientMenuShareModel.isShareToMeAble());
            if (!hasSharedView) {
                shareManageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareManageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2SharedMainFragment.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.disk_more_transfe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2TransportFragment.class);
                startActivity(intent);
            }
        });
    }
}
