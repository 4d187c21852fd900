package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.GroupInviteViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.model.GroupInviteModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * The invitations into groups that the logged-in user received, newest first; each is accepted from
 * its row.
 */
public class ContactGroupInviteListFragment extends CMBaseFragment {
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected final List<GroupInviteModel> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_invite_list_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && title == null)
            headBarTitleView.setText(R.string.contact_group_invites);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<GroupInviteViewHolder>() {
            @Override
            public GroupInviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new GroupInviteViewHolder(getActivity());
            }

            @Override
            public void onBindViewHolder(GroupInviteViewHolder holder, int position) {
                holder.setModel(dataList.get(position));
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        dataList.clear();
        dataList.addAll(new Select().from(GroupInviteModel.class)
                .where(GroupInviteModel_Table.receiverId.eq(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
                .orderBy(GroupInviteModel_Table.createdDate, false).queryList());
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
