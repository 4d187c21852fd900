/*
 * Hosts a ServiceCategoryListView under a header bar with back and refresh buttons, set up from
 * the launching intent's "title" and "hideButton" extras. The list reports navigation through
 * onDataChanged, which updates the title, the back button and, in tab mode, the tab bar. Back
 * presses are offered to the list first through onBackPressedIntercept.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.listview.ServiceCategoryListView;
import com.quaviro.sled.model.ServiceCategoryModel;

public class ContactServiceCategoryFragment extends TabItemFragment implements ServiceCategoryListView.OnDataChangedListener {

    protected ServiceCategoryListView categoryListView;
    protected View backView;
    protected View refreshView;
    protected TextView titleView;

    protected String title;

    /**
     * Returned by canDragInTab; it mirrors the last isCategory value reported to onDataChanged.
     */
    private boolean mCanDragInTab = true;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_account_category_activity, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        boolean hideItemBtn = getIntent().getBooleanExtra("hideButton", false);
        backView = (View) findViewById(R.id.back_view);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        refreshView = findViewById(R.id.refresh_view);
        if(getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            titleView.setText(title);
        }
        categoryListView = (ServiceCategoryListView) findViewById(R.id.list_rlyt);
        categoryListView.setOnDataChangedListener(this);
        categoryListView.hideItemButton(hideItemBtn);
        categoryListView.bindListView();

        // Reads the title back from the view, so without a "title" extra it holds the layout's
        // default header text; onDataChanged restores this text at category level.
        title = titleView.getText().toString();
    }

    @Override
    public boolean canDragInTab() {
        return mCanDragInTab;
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
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reloads the list's data in place without recreating the fragment.
                categoryListView.reloadData();
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept() {
        return categoryListView.onBack();
    }

    @Override
    public void onDataChanged(boolean isCategory, ServiceCategoryModel categoryModel) {
        // Only in tab mode does isCategory toggle the back button and the shared tab bar, which
        // are visible in opposite states.
        if (mode == Mode.TAB) {
            backView.setVisibility(isCategory ? View.GONE : View.VISIBLE);
            TabActivity.instance.setTabVisibility(isCategory);
        }
        mCanDragInTab = isCategory;
        if (isCategory) {
            // Falls back to the app_text string when no title was captured. Below category level,
            // a non-empty category name replaces the title, and an empty name leaves the previous
            // text.
            titleView.setText(TextUtils.isEmpty(title) ? getString2(R.string.app_text) : title);
        } else if(categoryModel != null) {
            String name = categoryModel.getCategoryName();
            if(!TextUtils.isEmpty(name)) {
                titleView.setText(name);
            }
        }
    }
}
