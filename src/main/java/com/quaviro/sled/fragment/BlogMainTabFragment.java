package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.ActionSheet;

/**
 * The blog screen: the feed of the list chosen under the title (all, mine, favourites), newest
 * first and paged by its BlogListFragment, and a button that opens the compose screen.
 */
public class BlogMainTabFragment extends CMBaseFragment implements BlogListFragment.OnBlogListListener {
    protected static final MicroblogBusiness.DisplayTypeV1[] DISPLAY_TYPES = {
            MicroblogBusiness.DisplayTypeV1.ALL, MicroblogBusiness.DisplayTypeV1.MY, MicroblogBusiness.DisplayTypeV1.FAVOR};

    protected MicroblogBusiness.DisplayTypeV1 displayType = MicroblogBusiness.DisplayTypeV1.ALL;
    protected BlogListFragment blogRemoteListFragment;
    protected View createView;
    protected View filterView;
    protected View arrowView;
    protected boolean isFirstLoad = true;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_main_tab_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver(sendReceiver, new IntentFilter(BlogHelper.SEND_BLOG_SUCCESS_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(sendReceiver);
        super.onDestroy();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            // after the list fragment committed in initViews is attached
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    blogRemoteListFragment.loadData();
                }
            });
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        createView = findViewById(R.id.create_view);
        filterView = findViewById(R.id.filter_view);
        arrowView = findViewById(R.id.arrow_view);
        headBarTitleView.setText(displayType.getText());
        initFragment();
    }

    protected void initFragment() {
        blogRemoteListFragment = new BlogListFragment();
        blogRemoteListFragment.setDisplayType(displayType);
        blogRemoteListFragment.setHasHeadTipsView(true);
        blogRemoteListFragment.setListener(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.list_layout, blogRemoteListFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        createView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogHelper.startTweetActivity(getActivity());
            }
        });
        View.OnClickListener chooseList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDisplayType();
            }
        };
        headBarTitleView.setOnClickListener(chooseList);
        arrowView.setOnClickListener(chooseList);
    }

    /** Offers the lists under the title; the chosen one is loaded from its first page. */
    protected void chooseDisplayType() {
        if (arrowView.getVisibility() != View.VISIBLE) return;
        String[] texts = new String[DISPLAY_TYPES.length];
        for (int i = 0; i < texts.length; i++) texts[i] = DISPLAY_TYPES[i].getText();
        final ActionSheet sheet = new ActionSheet(getActivity());
        sheet.show(texts, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer which) {
                sheet.hide();
                displayType = DISPLAY_TYPES[which];
                headBarTitleView.setText(displayType.getText());
                blogRemoteListFragment.setDisplayType(displayType);
                blogRemoteListFragment.loadData();
            }
        });
    }

    protected BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            blogRemoteListFragment.loadData();
        }
    };

    @Override
    public void onScrollTop(int distanceY) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onLoadDataAfter() {
    }

    @Override
    public void onScrollAway(boolean isAway) {
    }
}
