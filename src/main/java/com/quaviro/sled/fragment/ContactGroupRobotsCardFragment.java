package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * The card of a group's chat robot (extras talk_with_id, talk_with_name): its avatar and name.
 */
public class ContactGroupRobotsCardFragment extends CMBaseFragment {
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_robots_card_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        String id = getIntent().getStringExtra("talk_with_id");
        String name = getIntent().getStringExtra("talk_with_name");
        ((TextView) findViewById(R.id.name_view)).setText(name);
        ModuleApiManager.getContactApi().setAvatar((ImageView) findViewById(R.id.photo_view), 7, id, name);
    }
}
