package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method.Action1;
import com.quaviro.sled.view.ActionSheet;

/**
 * The contacts tab: a search bar (unified search) and the ways into the directory: friend requests,
 * the organisation tree, groups, friends, service accounts and phone contacts; the add button starts
 * a chat, adds a friend or joins a group.
 */
public class ContactMainFragment extends TabItemFragment {
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_main_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && getTitle() == null)
            headBarTitleView.setText(R.string.contact);
        final IContactApi contactApi = ModuleApiManager.getContactApi();
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.search_view).setOnClickListener(v ->
                startActivity(NormalFragmentActivity.makeIntent(getActivity(), UnitySearchFragment.class)));
        findViewById(R.id.apply_friend_view).setOnClickListener(v -> contactApi.startFriendApplyList(getActivity()));
        findViewById(R.id.organization_view).setOnClickListener(v ->
                startActivity(contactApi.makeContactOrganizationListIntent(getActivity())));
        findViewById(R.id.group_view).setOnClickListener(v -> startActivity(contactApi.makeContactGroupListIntent(getActivity())));
        findViewById(R.id.group_invite_view).setOnClickListener(v -> startActivity(contactApi.makeGroupInviteFragmentIntent(getActivity())));
        findViewById(R.id.friend_view).setOnClickListener(v ->
                contactApi.startFriendUsersActivity(getActivity(), getString2(R.string.contact_selector_friends)));
        findViewById(R.id.account_view).setOnClickListener(v -> contactApi.startContactAccountListActivity(getActivity()));
        findViewById(R.id.phone_contact_view).setOnClickListener(v -> contactApi.startContactInviteActivity(getActivity()));
        findViewById(R.id.option_view).setOnClickListener(v -> showOptions());
    }

    protected void showOptions() {
        final ActionSheet actionSheet = new ActionSheet(getActivity2());
        actionSheet.show(new String[]{getString2(R.string.contact_start_chat), getString2(R.string.contact_add_friend),
                getString2(R.string.contact_join_group)}, new Action1<Integer>() {
            @Override
            public void invoke(Integer i) {
                actionSheet.hide();
                IContactApi contactApi = ModuleApiManager.getContactApi();
                if (i == 0)
                    contactApi.startChatActivity(getBaseActivity());
                else if (i == 1)
                    contactApi.startAddFriend(getActivity());
                else
                    contactApi.startContactGroupJoinActivity(getActivity());
            }
        });
    }
}
