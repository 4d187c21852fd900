package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.ApplyFriendUserViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests received and sent (newest first); a received one is accepted from its row,
 * and the add button searches users to ask.
 */
public class ContactApplyFriendListFragment extends CMBaseFragment {
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected final List<ApplyFriendUserModel> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_apply_friend_list_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && title == null)
            headBarTitleView.setText(R.string.contact_new_friends);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.option_view).setOnClickListener(v -> ModuleApiManager.getContactApi().startAddFriend(getActivity()));
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<ApplyFriendUserViewHolder>() {
            @Override
            public ApplyFriendUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ApplyFriendUserViewHolder(getActivity());
            }

            @Override
            public void onBindViewHolder(ApplyFriendUserViewHolder holder, int position) {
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
        loadData();
    }

    protected void loadData() {
        dataList.clear();
        dataList.addAll(ApplyFriendUserModel.getDefaultQuery().queryList());
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
