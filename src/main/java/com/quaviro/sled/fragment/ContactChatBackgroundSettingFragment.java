package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.contact.R;

/**
 * Sets a chat's background (extras talkWithType, talkWithId): a built-in picture, one from the
 * album, a new photo, or none. The choice is saved by SetChatBackgroundHelper, which closes this
 * screen with RESULT_OK.
 */
public class ContactChatBackgroundSettingFragment extends CMBaseFragment {
    protected SetChatBackgroundHelper helper;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = new SetChatBackgroundHelper((CMBaseActivity) getActivity(),
                getIntent().getIntExtra(SetChatBackgroundHelper.TALK_WITH_TYPE, 0),
                getIntent().getStringExtra(SetChatBackgroundHelper.TALK_WITH_ID));
        return inflater.inflate(R.layout.contact_chat_background_setting_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && title == null)
            headBarTitleView.setText(R.string.contact_chat_background);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.built_in_view).setOnClickListener(v -> helper.selectBuildInImage());
        findViewById(R.id.album_view).setOnClickListener(v -> helper.tryPickeImage());
        findViewById(R.id.photo_view).setOnClickListener(v -> helper.tryCapturePhoto());
        findViewById(R.id.clear_view).setOnClickListener(v -> helper.saveChatBackground("local://"));
    }
}
