/*
 * Shows the posts for one topic by placing a BlogListFragment in the list_layout container, under
 * a title bar with a back button and a new-post button. The topic title and id come from the
 * launching intent. The child list receives them through initParams and is told to load once it
 * has been added. The new-post button and the list's gotoSendBlog both open the new-post screen
 * for this topic, using the logged-in user's blog account.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.Map;

import org.json.JSONException;

/**
 * 话题列表
 */
public class BlogTopicListFragment extends CMBaseFragment implements BlogListFragment.OnBlogListListener {

    protected View backView;
    protected TextView titleView;
    protected View newView;

    protected String topicTitle;
    protected BlogListFragment listFragment;
    protected String topicId;

    /**
     * Last value reported by the list through onScrollAway.
     */
    boolean isAway;


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Applied on every resume so the window resizes when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initDatas();
        return inflater.inflate(R.layout.blog_topic_list_activity, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
    }

    /**
     * Reads the intent extras "topicTitle" and "topicId"; either may be null.
     */
    protected void initDatas(){
        Intent intent = getIntent();
        topicTitle = intent.getStringExtra("topicTitle");
        topicId = intent.getStringExtra("topicId");
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        newView = findViewById(R.id.new_view);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);

        // The child list is created and committed while the views are being set up.
        this.initListFragment();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        newView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in user's blog account is passed in as the author of the new post.
                BlogAccountModel accountModel = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();
                BlogHelper.startNewblogActivityFromTopic(getActivity(), topicTitle, accountModel);
            }
        });
    }

    protected void setViews(){
        titleView.setText(topicTitle);
    }

    protected void initListFragment(){
        final MicroblogBusiness.DisplayTypeV1 displayType = MicroblogBusiness.DisplayTypeV1.TOPIC;

        listFragment = new BlogListFragment();
        listFragment.setOnBlogListFragmentListener(new BlogListFragment.OnBlogListFragmentListener() {
            @Override
            public boolean canClickItem() {
                return true;
            }

            @Override
            public void initParams(Map<String, Object> params) throws JSONException {
                // topicId is sent only when it is non-empty. topicName is always put, even when it
                // is null.
                if(!TextUtils.isEmpty(topicId)){
                    params.put("topicId", topicId);
                }
                params.put("topicName", topicTitle);
            }

            @Override
            public String whosList() {
                return topicTitle;
            }

            @Override
            public boolean gotoSendBlog() {
                // Opens the same new-post screen as the header button, then returns true.
                BlogAccountModel accountModel = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();
                BlogHelper.startNewblogActivityFromTopic(getActivity(), topicTitle, accountModel);
                return true;
            }

        });
        listFragment.setDisplayType(displayType);
        listFragment.setListener(this);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.list_layout, listFragment);
        // commitAllowingStateLoss still commits when the host state has already been saved. The
        // transaction runs later, not inside this call.
        ft.commitAllowingStateLoss();

        // Because the commit is asynchronous, the fragment is usually not added yet. loadData is
        // then posted to rootView's queue so that it runs after the transaction has executed.
        if(listFragment.isAdded()){
            listFragment.loadData();
        }else{
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    listFragment.loadData();
                }
            });
        }
    }

    @Override
    public void onScrollTop(int totalItemCount) {
    }

    /**
     * Only records the flag; no other action is taken.
     */
    @Override
    public void onScrollAway(boolean away) {
        isAway = away;
    }

    @Override
    public void onLoadDataAfter() {
    }

    @Override
    public void onRelease() {

    }
}
