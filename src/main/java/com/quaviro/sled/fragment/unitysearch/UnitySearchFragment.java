package com.quaviro.sled.fragment.unitysearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.fragment.ISearchAdapterFactory;
import com.quaviro.sled.view.SearchBarView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unified search: the search adapters that the modules register (contacts, groups, organisations,
 * service accounts, messages, ...), highest priority first, each answering the typed text with its
 * own section of rows, which it also draws. An adapter's message 1 on the handler means it went on
 * to search the server.
 */
public class UnitySearchFragment extends CMBaseFragment {
    protected static final List<ISearchAdapterFactory> searchAdapterFactories = new ArrayList<>();

    public static void addSearchAdapterFactory(ISearchAdapterFactory factory) {
        synchronized (searchAdapterFactories) {
            searchAdapterFactories.add(factory);
            Collections.sort(searchAdapterFactories);
        }
    }

    /** Each adapter's view types are kept apart by this stride. */
    protected static final int TYPE_STRIDE = 1000;
    /** A section's title: the String an adapter puts before its rows (its getTitle()). */
    protected static final int TYPE_TITLE = Integer.MIN_VALUE;

    protected SearchBarView searchBarView;
    protected RecyclerView recyclerView;
    protected TextView tipView;
    protected final List<ISearchAdapter> adapters = new ArrayList<>();
    /** Each adapter's current rows, in adapter order. */
    protected final List<List<Object>> sections = new ArrayList<>();
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                tipView.setText(R.string.contact_searching_server);
                tipView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        synchronized (searchAdapterFactories) {
            for (ISearchAdapterFactory factory : searchAdapterFactories) {
                adapters.add(factory.getSearchAdapter());
                sections.add(new ArrayList<>());
            }
        }
        recyclerView.setAdapter(new Adapter());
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
        disposables.clear();
        handler.removeMessages(1);
        tipView.setVisibility(View.GONE);
        for (List<Object> section : sections)
            section.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        if (TextUtils.isEmpty(keyword))
            return;
        for (int i = 0; i < adapters.size(); i++) {
            final int index = i;
            ISearchAdapter adapter = adapters.get(i);
            adapter.setSearchValue(keyword);
            disposables.add(adapter.getObservable(getActivity(), handler)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        List<Object> section = sections.get(index);
                        section.clear();
                        if (data instanceof List)
                            section.addAll((List<?>) data);
                        tipView.setVisibility(View.GONE);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }, Throwable::printStackTrace));
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /** The adapter index and the row of position. */
        protected int[] locate(int position) {
            for (int i = 0; i < sections.size(); i++) {
                if (position < sections.get(i).size())
                    return new int[]{i, position};
                position -= sections.get(i).size();
            }
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getItemViewType(int position) {
            int[] at = locate(position);
            if (sections.get(at[0]).get(at[1]) instanceof String)
                return TYPE_TITLE;
            return at[0] * TYPE_STRIDE + adapters.get(at[0]).getItemViewType(sections.get(at[0]).get(at[1]));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE)
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unity_search_title, parent, false)) {
                };
            int index = Math.floorDiv(viewType + TYPE_STRIDE / 2, TYPE_STRIDE);
            return adapters.get(index).onCreateViewHolder(parent, viewType - index * TYPE_STRIDE);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] at = locate(position);
            Object row = sections.get(at[0]).get(at[1]);
            if (row instanceof String)
                ((TextView) holder.itemView).setText((String) row);
            else
                adapters.get(at[0]).onBindViewHolder(holder, row);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (List<Object> section : sections)
                count += section.size();
            return count;
        }
    }
}
