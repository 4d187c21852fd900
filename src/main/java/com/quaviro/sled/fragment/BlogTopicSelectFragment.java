/*
 * Turns the topic search screen into a topic picker that hands its choice back to the calling
 * activity as a result. It shows a header with back and optional add buttons, hides the cancel
 * button, skips the keyboard, and loads the first page itself. Picking a topic, tapping add,
 * tapping back and pressing system back each finish the screen. Each of these exits returns an
 * Intent carrying the caller's entry type.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;

public class BlogTopicSelectFragment extends BlogTopicSearchFragment{
    public static final String FROM_TYPE_FLAG = "from_type_flag";
    public static final int FROM_INPUT = 0;
    public static final int FROM_CLICK = 1;
    public int mFromType = FROM_CLICK; //0 是入口是输入框 1是 入口是点击

    private ImageView addView; //添加
    private ImageView backView;

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(com.quaviro.sled.blog.R.id.head_bar_layout).setVisibility(View.VISIBLE);
        addView = (ImageView) rootView.findViewById(com.quaviro.sled.blog.R.id.add_view);
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        // The add button shows when the config leaves blog topics uncontrolled, or when the user
        // has topic-manager or create-topic permission; missing login or permission info hides it.
        if(SystemConfigModel.isBlogTopicUnControl()){
            addView.setVisibility(View.VISIBLE);
        }else {
            if (loginInfo != null && loginInfo.getPermissionInfo() != null && (loginInfo.getPermissionInfo().isBlogTopicManager() || loginInfo.getPermissionInfo().isCreateBlogTopic())) {
                addView.setVisibility(View.VISIBLE);
            } else {
                addView.setVisibility(View.GONE);
            }
        }
        backView = (ImageView) rootView.findViewById(com.quaviro.sled.blog.R.id.back_view);
        // Defaults to FROM_CLICK when the caller passes no type; the value is echoed in each
        // result Intent.
        mFromType = getIntent().getIntExtra(FROM_TYPE_FLAG, FROM_CLICK);
        cancelSearchView.setVisibility(View.GONE);
        // The parent search screen turns auto loading off, so the picker requests the first page
        // itself to list topics before any search.
        mTopPagingLoader.loadFirstPage();
        mTopicAdapter.setShowTime(false);
    }

    @Override
    protected void initshowSoftInput() {
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the literal "##" as the topic with RESULT_OK.
                intent.putExtra("topic", "##");
                intent.putExtra(FROM_TYPE_FLAG, mFromType);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(FROM_TYPE_FLAG, mFromType);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept() {
        if(backView != null){
            backView.performClick();
        }
        return true;
    }

    @Override
    protected boolean itemOnClick(BlogProjectTopicModel model) {
        Intent intent = new Intent();
        intent.putExtra(FROM_TYPE_FLAG, mFromType);
        // Wraps the title in # markers, e.g. a title Travel gives "#Travel#".
        intent.putExtra("topic", "#" + model.getTitle() + "#");
        setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
    }
}
