package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DGroupViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.contact.ContactGroupHelper;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.view.SearchBarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins an existing group: the public groups the server finds for the typed name; a group the user
 * is not in yet is joined from its row (asking the server to add the user), one already joined opens
 * its card.
 */
public class ContactGroupJoinFragment extends CMBaseFragment {
    protected SearchBarView searchBarView;
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected Disposable subscription;
    protected final List<DGroupModel> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_join_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && title == null)
            headBarTitleView.setText(R.string.select_exist_group);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.empty_view);
        searchBarView = findViewById(R.id.search_bar_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<DGroupViewHolder>() {
            @Override
            public DGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new DGroupViewHolder(getActivity());
            }

            @Override
            public void onBindViewHolder(DGroupViewHolder holder, int position) {
                DGroupModel group = dataList.get(position);
                holder.setModel(group);
                String loginId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
                if (DGroupModel.getById(group.getGroupId()) == null && !group.hasUser(loginId))
                    holder.itemView.setOnClickListener(v -> ContactGroupHelper.joinGroup(getActivity(), group.getGroupId(), null, null,
                            () -> finish(), null));
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loadData(s.toString().trim());
            }
        });
        loadData("");
    }

    protected void loadData(String keyword) {
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
        subscription = ContactService.Instance.searchGroups(1, 50, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DataResult<List<DGroupModel>> result) -> {
                    dataList.clear();
                    if (result.isS() && result.getR() != null)
                        dataList.addAll(result.getR());
                    emptyView.setText(result.isS() ? getString2(R.string.contact_no_group_found) : result.getM());
                    emptyView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }, e -> {
                    emptyView.setText(R.string.handle_fail);
                    emptyView.setVisibility(View.VISIBLE);
                });
    }

    @Override
    public void onDestroy() {
        if (subscription != null)
            subscription.dispose();
        super.onDestroy();
    }
}
