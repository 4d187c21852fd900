/*
 * Shows the apps of one category, which the launching intent passes under "model"; the title shows
 * the category name. An AppListView subclass supplies the paged loading by passing its top and
 * skip values to AppBusiness.getAppListByCategory.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.link.business.AppBusiness;
import com.quaviro.link.moel.AppCategoryModel;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.view.AppListView;

import java.util.List;

public class AppListForCategoryFragment extends CMBaseFragment {

    protected AppCategoryModel model;

    protected View backView;
    protected TextView titleView;

    protected ViewGroup listviewContainer;
    protected AppListView appListView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs before inflation, so the category is already set when onViewCreated calls
        // setViews and initListView.
        initData();
        return inflater.inflate(R.layout.app_list_for_category, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        listviewContainer = (ViewGroup) findViewById(R.id.listview_container_layout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
        initListView();
    }

    protected void initData() {
        model = (AppCategoryModel) getIntent().getSerializableExtra("model");
    }

    protected void setViews() {
        // Requires a category under the "model" extra; the title is taken from its name.
        titleView.setText(model.getCategoryName());
    }

    protected void initListView() {
        appListView = new AppListView(getActivity()) {
            @Override
            protected List<AppModel> loadRemoteData(int top, int skip) {
                try {
                    return AppBusiness.getAppListByCategory(model.getAppCategoryId(), top, skip);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        // Binds the list before adding it to the container, and adds it with match_parent so it
        // fills the container.
        appListView.bindListView();
        listviewContainer.addView(appListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
    }
}
