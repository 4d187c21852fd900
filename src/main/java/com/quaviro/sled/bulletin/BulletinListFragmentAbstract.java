/*
 * Shows a bulletin list inside a view created by the subclass, which also supplies the send
 * action, the visibility switches and the data setup. The list view is added to fill the list
 * container and loads its data as soon as the views are set up, with the watermark following its
 * scrolling. A local broadcast with the action "bingo.action.bullection.data_changed" reloads the
 * list, and onResume only redraws the adapter with the data it already has.
 */
package com.quaviro.sled.bulletin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.util.TextSizeChangeUtil;
import com.quaviro.sled.view.BGWatermarkView;

public abstract class BulletinListFragmentAbstract extends CMBaseFragment {

    protected abstract BulletinListViewAbstract createBulletinListView();
    protected abstract void onSendClick();
    protected abstract boolean isShowSendView();
    protected abstract boolean isShowWatermark();
    protected abstract void initData();

    protected View backView;
    protected View sendView;
    protected ViewGroup listLayout;
    protected BulletinListViewAbstract refreshListView;
    protected BGWatermarkView watermarkView;
    /**
     * Reloads only while rootView is non-null, so a broadcast that arrives while there is no root
     * view is ignored.
     */
    protected BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(rootView != null)
                refreshListView.loadData();
        }
    };

    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs before the layout is inflated, so subclass state is ready before
        // createBulletinListView is called.
        initData();
        return inflater.inflate(R.layout.bulletin_list_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listens for this exact action string, which is matched against whatever the senders
        // broadcast.
        IntentFilter intentFilter = new IntentFilter("bingo.action.bullection.data_changed");
        this.registerReceiver(dataChangedReceiver, intentFilter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.backView = this.findViewById(R.id.back_view);
        this.sendView = this.findViewById(R.id.send_view);
        this.listLayout = (ViewGroup) this.findViewById(R.id.list_layout);
        this.watermarkView = (BGWatermarkView) this.findViewById(R.id.watermark_view);
        this.watermarkView.setVisibility(isShowWatermark()? View.VISIBLE : View.GONE);

        // The subclass builds the list view, which is added to fill the container's width and
        // height before its first load.
        this.refreshListView = createBulletinListView();
        this.refreshListView.setBackgroundColor(getResources().getColor(R.color.background_two));

        this.listLayout.addView(this.refreshListView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshListView.loadData();
        TextSizeChangeUtil.changeTextSize(headBarTitleView);
        if (isShowSendView()) {
            sendView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the send button's space in the header.
            sendView.setVisibility(View.INVISIBLE);
        }
        // The watermark is attached to the inner list view so it follows the list's scrolling.
        this.watermarkView.attachListView(this.refreshListView.getListView());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClick();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current items without fetching, so changes made elsewhere, such as read
        // flags, show after returning to this screen.
        refreshListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
