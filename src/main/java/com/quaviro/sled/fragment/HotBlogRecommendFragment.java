/*
 * Shows a blog list in the detail display type, limited to the ids from the blogIds intent extra
 * when that extra is non-empty. The list is a BlogListFragment child placed in list_layout and
 * loaded once from initViews. The back view closes the screen.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.sled.blog.R;

import java.util.Map;

import org.json.JSONException;

public class HotBlogRecommendFragment extends CMBaseFragment {
    private BlogListFragment blogListFragment;
    private String blogIds;

    public static final String BLOG_IDS = "blogIds";

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hot_blog_recommend_layout, null);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reapplied on every resume, so the resize mode holds whenever this screen returns.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        blogIds = getIntent().getStringExtra(BLOG_IDS);
        blogListFragment = new BlogListFragment();
        blogListFragment.setOnBlogListFragmentListener(new BlogListFragment.OnBlogListFragmentListener() {
            @Override
            public void initParams(Map<String, Object> params) throws JSONException {
                // A null or empty extra adds no parameter, so the request carries no id filter.
                if(!TextUtils.isEmpty(blogIds))
                    params.put(BLOG_IDS, blogIds);
            }
        });
        blogListFragment.setDisplayType(MicroblogBusiness.DisplayTypeV1.BLOG_LIST_DETAIL);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.list_layout, blogListFragment);
        ft.commitAllowingStateLoss();
        // commitAllowingStateLoss only queues the replace, so the child is normally not added yet;
        // posting the load to rootView lets the queued transaction run first.
        if(blogListFragment.isAdded()){
            blogListFragment.loadData();
        }else {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    blogListFragment.loadData();
                }
            });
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
    }

}
