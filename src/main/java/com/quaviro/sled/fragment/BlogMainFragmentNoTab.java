/*
 * Variant of the main blog tab screen whose back_view shows a back icon and closes the hosting
 * screen when tapped; everything else comes from BlogMainTabFragment.
 */
package com.quaviro.sled.fragment;

import android.view.View;
import android.widget.ImageView;

import com.quaviro.sled.blog.R;

public class BlogMainFragmentNoTab extends BlogMainTabFragment {
    protected ImageView backView;

    @Override
    protected void initViews() {
        super.initViews();
        backView = (ImageView)findViewById(R.id.back_view);
        // The icon is set after super.initViews, replacing whatever the base layout shows there.
        backView.setImageResource(R.drawable.btn_back_selector);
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
