package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;

/**
 * The owner's and admins' tools for a group (extra groupId): edit its name, notes and photo, set its
 * join password, and manage its members and admins.
 */
public class ContactGroupManageFragment extends CMBaseFragment {
    protected String groupId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        groupId = getIntent().getStringExtra("groupId");
        return inflater.inflate(R.layout.contact_group_manage_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && title == null)
            headBarTitleView.setText(R.string.group_management);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.edit_view).setOnClickListener(v -> open(ContactGroupEditFragment.class));
        findViewById(R.id.join_pwd_view).setOnClickListener(v -> open(ContactGroupCreateJoinPwdFragment.class));
        findViewById(R.id.users_view).setOnClickListener(v -> open(ContactGroupUsersFragment.class));
    }

    protected void open(Class<? extends androidx.fragment.app.Fragment> fragmentClass) {
        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), fragmentClass);
        intent.putExtra("groupId", groupId);
        startActivity(intent);
    }
}
