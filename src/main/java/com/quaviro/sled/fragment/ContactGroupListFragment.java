package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.content.ContentProvider;
import com.quaviro.contact.view.viewholder.DGroupViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DGroupModel;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.quaviro.sled.BaseApplication;

/**
 * The groups the logged-in user is a member of, by name: the third-party groups or the others
 * (setThirdGroup); refreshed when the stored groups change or one group changes (its card removes
 * or leaves it). A row opens the group card.
 */
public class ContactGroupListFragment extends CMBaseFragment {
    protected boolean isThirdGroup;
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected final List<DGroupModel> dataList = new ArrayList<>();
    protected final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadData();
        }
    };

    protected final BroadcastReceiver groupChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    public void setThirdGroup(boolean thirdGroup) {
        isThirdGroup = thirdGroup;
        if (recyclerView != null)
            loadData();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_list_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<DGroupViewHolder>() {
            @Override
            public DGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new DGroupViewHolder(getActivity());
            }

            @Override
            public void onBindViewHolder(DGroupViewHolder holder, int position) {
                holder.setModel(dataList.get(position));
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        registerContentObserver(ContentProvider.createDUri(DGroupModel.class, null), true, observer);
        BaseApplication.Instance.registerLocalBroadcastReceiver(groupChangedReceiver, new IntentFilter(DGroupModel.GROUP_SINGLE_CHANGED));
        loadData();
    }

    protected void loadData() {
        dataList.clear();
        for (DGroupModel group : DGroupModel.getMyGroupQuery(null, new NameAlias("g"), new NameAlias("r")).queryList()) {
            if (group.isThirdGroup() == isThirdGroup)
                dataList.add(group);
        }
        emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        BaseApplication.Instance.unregisterLocalBroadcastReceiver(groupChangedReceiver);
        super.onDestroy();
    }
}
