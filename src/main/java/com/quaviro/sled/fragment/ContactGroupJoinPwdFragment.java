package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.contact.ContactGroupHelper;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * The group found by a join password (extras model and password): its name, notes and member count,
 * and the button that joins it with that password, then opens its chat.
 */
public class ContactGroupJoinPwdFragment extends CMBaseFragment {
    protected DGroupModel model;
    protected String password;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        model = (DGroupModel) getIntent().getSerializableExtra("model");
        password = getIntent().getStringExtra("password");
        return inflater.inflate(R.layout.contact_group_join_pwd_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.name_view)).setText(model.getName());
        ((TextView) findViewById(R.id.memo_view)).setText(model.getNotes());
        ModuleApiManager.getContactApi().setAvatar((ImageView) findViewById(R.id.photo_view), 2, model.getGroupId(), model.getName());
        findViewById(R.id.join_view).setOnClickListener(v -> ContactGroupHelper.joinGroup(getActivity(), model.getGroupId(), null, password,
                () -> {
                    ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), null, model.getGroupId(), model.getName(), 2);
                    finish();
                }, null));
    }
}
