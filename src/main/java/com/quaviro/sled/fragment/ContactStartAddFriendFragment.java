package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DUserViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.view.SearchBarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds people to add as friends: the server's users matching the typed name, mobile or mail (sent
 * with the search key); a row opens the user's card, where the request is sent.
 */
public class ContactStartAddFriendFragment extends CMBaseFragment {
    protected SearchBarView searchBarView;
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected Disposable subscription;
    protected final List<DUserModel> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_start_add_friend_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (headBarTitleView != null && title == null)
            headBarTitleView.setText(R.string.contact_add_friend);
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        emptyView = findViewById(R.id.empty_view);
        searchBarView = findViewById(R.id.search_bar_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<DUserViewHolder>() {
            @Override
            public DUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new DUserViewHolder(getActivity());
            }

            @Override
            public void onBindViewHolder(DUserViewHolder holder, int position) {
                holder.setModel(dataList.get(position));
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        searchBarView.setOnKeySearch(() -> {
            search(searchBarView.getText().toString().trim());
            return true;
        });
        findViewById(R.id.search_view).setOnClickListener(v -> search(searchBarView.getText().toString().trim()));
    }

    /** An empty key is refused with a message; no request is sent for it. */
    protected void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            emptyView.setText(R.string.contact_search_key_empty);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
        subscription = ContactService.Instance.searchUsers(keyword, 1, 50, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DataResult<List<DUserModel>> result) -> {
                    dataList.clear();
                    if (result.isS() && result.getR() != null)
                        dataList.addAll(result.getR());
                    emptyView.setText(result.isS() ? getString2(R.string.contact_no_user_found) : result.getM());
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
