/*
 * Screen that shows one remote blog list under a titled head bar with a back button. onCreateView2
 * reads the title, url, blog keys and an optional string map from the intent before inflating.
 * onViewCreated then sets the title and creates the embedded RemoteBlogListFragmentForThis,
 * configured from those values and placed into list_layout. The nested subclass adds the intent's
 * map to each request's JSON parameters.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.blog.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogListMainFragmentOld extends CMBaseFragment {
    protected String title;
    protected String url;
    protected String blogKey;
    protected String baseBlogKey;
    protected HashMap<String, String> params;


    protected View backView;
    protected TextView titleView;
    protected RemoteBlogListFragmentForThis blogListFragment;
    @Override
    protected View onCreateView2(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
        initDatas();
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews();
        initListFragment();
    }

    protected int getLayoutId() {
        return R.layout.blog_list_main_fragment_old;
    }

    protected void initDatas() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        blogKey = intent.getStringExtra("blogKey");
        baseBlogKey = intent.getStringExtra("baseBlogKey");
        // Unchecked cast, and null when the extra is absent; initParams skips a null map.
        params = (HashMap<String, String>)intent.getSerializableExtra("params");
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        titleView = (TextView)findViewById(R.id.head_bar_title_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back view just closes the hosting screen.
                finish();
            }
        });
    }

    protected void setViews() {
        titleView.setText(title);
    }

    protected void initListFragment() {
        blogListFragment = new RemoteBlogListFragmentForThis();
        blogListFragment.setParams(params);
        // A null or empty baseBlogKey selects the two-argument setting; otherwise the base key is
        // passed as well.
        if(TextUtils.isEmpty(baseBlogKey))
            blogListFragment.setting(url, blogKey);
        else
            blogListFragment.setting(url, blogKey, baseBlogKey);
        // loadData runs here, before the transaction below has added the fragment.
        blogListFragment.loadData();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.list_layout, blogListFragment);
        // Allows committing even after the host's state was saved, at the cost of the change
        // possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    public static class RemoteBlogListFragmentForThis extends RemoteBlogListFragment {
        /**
         * Set by setParams before the fragment is used. It may be null.
         */
        protected HashMap<String, String> params;

        public void setParams(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected void initParams(JSONObject param) throws JSONException {
            // Base parameters are filled first, so the loop below can override them.
            super.initParams(param);

            // Extra intent params are copied into the request after the base ones, so an equal key
            // overrides the base value. Absent params add nothing.
            if (params != null)
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                param.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
