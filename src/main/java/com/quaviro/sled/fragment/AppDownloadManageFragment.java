/*
 * Shows the download history from DownloadManager in a RecyclerView and rebuilds the list whenever
 * a broadcast with CHANGE_DOWNLOAD_MANAGE_LIST_ACTION arrives. Each row is an
 * AppDownloadManageItemView; the row can call back to remove its own entry from the list, and the
 * list is then redrawn.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.app.DownloadContext;
import com.quaviro.sled.app.DownloadManager;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.AppDownloadManageItemView;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AppDownloadManageFragment extends CMBaseFragment {

    /**
     * Any broadcast with this action makes an open screen reload its list from the download
     * manager.
     */
    public static final String CHANGE_DOWNLOAD_MANAGE_LIST_ACTION = "com.quaviro.action.CHANGE_DOWNLOAD_MANAGE_LIST_ACTION";

    protected View backView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    /**
     * loadData replaces this list with a fresh copy of the history; removing an entry here removes
     * it only from this copy, not from the manager's list object.
     */
    protected List<DownloadContext> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_download_manage_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        loadData();
        // The adapter exists before loadData calls notifyDataSetChanged, and the receiver is
        // registered after the first load.
        registerReceiver(startDownloadReceiver, new IntentFilter(CHANGE_DOWNLOAD_MANAGE_LIST_ACTION));
    }

    /**
     *  开始下载广播
     */
    protected BroadcastReceiver startDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    protected void initRecyclerView() {
        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                AppDownloadManageItemView view = new AppDownloadManageItemView(getActivity());
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // item view.
                RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
                };
                // The item view is created without a parent, so its layout params are set here to
                // full width and content height.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AppDownloadManageItemView view = (AppDownloadManageItemView) holder.itemView;
                final DownloadContext downloadContext = dataList.get(position);
                // The remove callback deletes this entry by object rather than by position, so it
                // still finds the right entry after other rows have moved, and then redraws the
                // whole list.
                view.setModel(downloadContext, new Method.Action1<DownloadContext>() {
                    @Override
                    public void invoke(DownloadContext p) {
                        dataList.remove(downloadContext);
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Adds row dividers built from the adapter, with a left padding argument of 0.
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
    }

    protected void loadData() {
        // Takes a new copy of the history each time, then redraws; the adapter must already exist,
        // so this runs after initRecyclerView.
        dataList = new ArrayList<>(DownloadManager.getInstance().getDownloadContextHistoryList());
        adapter.notifyDataSetChanged();
    }
}
