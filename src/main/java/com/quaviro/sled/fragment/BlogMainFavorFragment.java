/*
 * Reuses the main blog tab screen to show favorites. After the base setup, it switches both its
 * own display type and the embedded list's to FAVOR and sets the title to match. It turns off head
 * tips, hides the create, filter and arrow controls, and makes the back view close the screen.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.sled.blog.R;

public class BlogMainFavorFragment extends BlogMainTabFragment {
    protected ImageView backView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the base setup is already done when the display type
        // is overridden.
        displayType = MicroblogBusiness.DisplayTypeV1.FAVOR;
        blogRemoteListFragment.setDisplayType(MicroblogBusiness.DisplayTypeV1.FAVOR);
        headBarTitleView.setText(displayType.getText());
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        blogRemoteListFragment.setHasHeadTipsView(false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = (ImageView)findViewById(R.id.back_view);
        backView.setImageResource(R.drawable.btn_back_selector);
        // INVISIBLE keeps the space of the create and filter views in the head bar, while the
        // arrow's GONE removes it.
        findViewById(R.id.create_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.filter_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.arrow_view).setVisibility(View.GONE);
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
