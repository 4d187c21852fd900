package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.util.TopPagingLoader;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The blog topics, newest first, paged by the topic service's cursor and filtered by mKeyword; a
 * tap opens the topic's blogs. The search bar above opens the topic search.
 */
public class BlogTopicFragment extends BaseRefreshFragment {
    /** Whether the first page loads when the screen opens. */
    protected boolean mAutoGetData = true;
    protected String mKeyword;
    protected Long mCursor;
    protected boolean mFirstPage;
    protected SearchBarView mSearchBarView0;
    protected View blogTopicSearchBarView;
    protected RecyclerView mRecyclerView;
    protected TopicAdapter mTopicAdapter;
    protected LoaderView mListLoadMoreView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_topic_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mSearchBarView0 = (SearchBarView) findViewById(R.id.search_bar_view0);
        blogTopicSearchBarView = findViewById(R.id.blog_topic_search_bar_view);
        mListLoadMoreView = new LoaderView(getBaseActivity());
        mListLoadMoreView.setStatus(LoaderView.Status.NORMAL);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_topic_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.setAdapter(mTopicAdapter = new TopicAdapter());
        if (mAutoGetData)
            mTopPagingLoader.loadFirstPage();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        blogTopicSearchBarView.setOnClickListener(v ->
                startActivity(NormalFragmentActivity.makeIntent(getActivity(), BlogTopicSearchFragment.class)));
        mListLoadMoreView.setOnClickListener(v -> {
            if (mCursor != null) mTopPagingLoader.loadNextPage();
            else if (mListLoadMoreView.getStatus() == LoaderView.Status.RELOAD) mTopPagingLoader.loadFirstPage();
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        mTopPagingLoader.loadFirstPage();
    }

    protected void initshowSoftInput() {
    }

    protected void loadOnStart() {
        showContentView();
    }

    protected void loadOnError(Throwable t) {
        showStatusView(LoaderView.Status.RELOAD);
    }

    /** After each page; lastQueryTime is the cursor of the next page, "0" when there is none. */
    protected void onLoadNextPage(String lastQueryTime) {
    }

    /** Opens the topic's blogs; returns whether the tap was taken. */
    protected boolean itemOnClick(BlogProjectTopicModel model) {
        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), BlogTopicListFragment.class);
        intent.putExtra("topicTitle", model.getTitle());
        intent.putExtra("topicId", model.getTopicId());
        startActivity(intent);
        return true;
    }

    protected TopPagingLoader mTopPagingLoader = new TopPagingLoader() {
        @Override
        protected void onLoadFirstPage() {
            mCursor = null;
            mFirstPage = true;
            mListLoadMoreView.setStatus(LoaderView.Status.LOADING);
        }

        @Override
        protected void onLoadNextPage() {
            mFirstPage = false;
            mListLoadMoreView.setStatus(LoaderView.Status.LOADING);
        }

        @Override
        protected Observable createObservable() {
            return BlogServiceV1.Instance.getNewestTopic(TextUtils.isEmpty(mKeyword) ? null : mKeyword, mCursor, mPageSize);
        }

        @Override
        protected void onNext(DataResult2<Object> result, int nextStartNum) {
            setSwipeRefreshRefreshing(false);
            if (result == null || !result.isSuccess()) {
                mListLoadMoreView.setStatus(LoaderView.Status.RELOAD);
                return;
            }
            List<Object> topics = new ArrayList<>();
            Gson gson = new Gson();
            if (result.getData() instanceof List)
                for (Object o : (List) result.getData())
                    topics.add(gson.fromJson(gson.toJsonTree(o), BlogProjectTopicModel.class));
            String cursor = result.getCursor();
            mCursor = TextUtils.isEmpty(cursor) || "0".equals(cursor) ? null : Long.valueOf(cursor);
            mTopicAdapter.addModels(mFirstPage, topics);
            mListLoadMoreView.setStatus(mCursor == null ? (mTopicAdapter.getModels().size() <= 1 ? LoaderView.Status.EMPTY
                    : LoaderView.Status.COMPLETE) : LoaderView.Status.NORMAL);
            BlogTopicFragment.this.onLoadNextPage(mCursor == null ? "0" : cursor);
        }

        @Override
        protected void onStart() {
            loadOnStart();
        }

        @Override
        protected void onError(Throwable e) {
            setSwipeRefreshRefreshing(false);
            mListLoadMoreView.setStatus(LoaderView.Status.RELOAD);
            loadOnError(e);
        }

        @Override
        protected void onCompleted() {
        }
    };

    /** The topics, and the loader row last. */
    public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected final List<Object> models = new ArrayList<>();
        protected boolean showTime = true;

        public TopicAdapter() {
            models.add(mListLoadMoreView);
        }

        public List<Object> getModels() {
            return models;
        }

        public void setShowTime(boolean showTime) {
            this.showTime = showTime;
            notifyDataSetChanged();
        }

        void addModels(boolean first, List<Object> topics) {
            models.remove(mListLoadMoreView);
            if (first) models.clear();
            models.addAll(topics);
            models.add(mListLoadMoreView);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return models.get(position) == mListLoadMoreView ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = viewType == 0 ? mListLoadMoreView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_topic_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) return;
            final BlogProjectTopicModel model = (BlogProjectTopicModel) models.get(position);
            ((TextView) holder.itemView.findViewById(R.id.title_view)).setText("#" + model.getTitle() + "#");
            TextView timeView = (TextView) holder.itemView.findViewById(R.id.time_view);
            timeView.setText(model.getTotalCount());
            timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> itemOnClick(model));
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }
}
