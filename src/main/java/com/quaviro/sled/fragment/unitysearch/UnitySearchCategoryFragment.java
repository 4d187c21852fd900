package com.quaviro.sled.fragment.unitysearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.UdsModulesService;
import com.quaviro.sled.model.UdsModule;
import com.quaviro.sled.view.SearchBarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The unified data search within one module (extras moduleId, title): the contents whose text matches the
 * typed words.
 */
public class UnitySearchCategoryFragment extends CMBaseFragment {
    public static void startUnitySearchCategoryFragment(Context context, UdsModule module, String keyword) {
        Intent intent = NormalFragmentActivity.makeIntent(context, UnitySearchCategoryFragment.class);
        intent.putExtra("moduleId", module.getId());
        intent.putExtra("keyword", keyword);
        intent.putExtra("title", module.getName());
        context.startActivity(intent);
    }

    protected String moduleId;
    protected SearchBarView searchBarView;
    protected RecyclerView recyclerView;
    protected TextView tipView;
    protected Disposable subscription;
    protected final List<UnitySearchContent> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        moduleId = getIntent().getStringExtra("moduleId");
        return inflater.inflate(R.layout.unity_search_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.back_view).setOnClickListener(v -> onBackPressed());
        tipView = findViewById(R.id.tip_view);
        searchBarView = findViewById(R.id.search_bar_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.unity_search_content_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                UnitySearchContent content = dataList.get(position);
                ((TextView) holder.itemView.findViewById(R.id.title_view)).setText(content.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.content_view)).setText(content.getContent());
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
                search(s.toString().trim());
            }
        });
        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword))
            searchBarView.setText(keyword);
    }

    protected void search(String keyword) {
        if (subscription != null)
            subscription.dispose();
        dataList.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        if (TextUtils.isEmpty(keyword))
            return;
        subscription = UdsModulesService.Instance.searchContents(null, 20, moduleId, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.getData() != null)
                        dataList.addAll(result.getData());
                    tipView.setText(R.string.contact_nothing_found);
                    tipView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }, e -> {
                    tipView.setText(R.string.handle_fail);
                    tipView.setVisibility(View.VISIBLE);
                });
    }

    @Override
    public void onDestroy() {
        if (subscription != null)
            subscription.dispose();
        super.onDestroy();
    }
}
