package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.contact.R;

/**
 * The built-in chat backgrounds (drawables contact_chat_bg_*); the one tapped becomes the chat's
 * background as local://name.
 */
public class ContactChatBackgroudBuiltInFragment extends CMBaseFragment {
    protected static final String[] BUILT_IN = {"contact_chat_bg_1", "contact_chat_bg_2", "contact_chat_bg_3", "contact_chat_bg_4"};
    protected SetChatBackgroundHelper helper;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = new SetChatBackgroundHelper((CMBaseActivity) getActivity(),
                getIntent().getIntExtra(SetChatBackgroundHelper.TALK_WITH_TYPE, 0),
                getIntent().getStringExtra(SetChatBackgroundHelper.TALK_WITH_ID));
        return inflater.inflate(R.layout.contact_chat_background_built_in_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && title == null)
            headBarTitleView.setText(R.string.contact_chat_background);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        LinearLayout listLayout = findViewById(R.id.list_layout);
        for (final String name : BUILT_IN) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(getResources().getIdentifier(name, "drawable", getActivity().getPackageName()));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(name);
            imageView.setOnClickListener(v -> helper.saveChatBackground("local://" + name));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            lp.setMargins(16, 8, 16, 8);
            listLayout.addView(imageView, lp);
        }
    }
}
