/*
 * Fetches a paged list of accounts for one blog from the service, turns each raw map into a
 * BlogAccountModel and shows them in a RecyclerView. The adapter's model list mixes three kinds of
 * objects: an 8dp spacer view first, account models, and the shared LoaderView footer last. The
 * TopPagingLoader builds each request from mBlogId, mStartNum and mPageSize. Its onNext either
 * resets or appends rows and sets the footer status. Binding the footer while its status is NORMAL
 * requests the next page, so scrolling to the end drives paging. initViews, pull-to-refresh and
 * the error view's click all restart from page one.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.TopPagingLoader;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 权限分配
 */
public class BlogSecuritiesFragment extends BaseRefreshFragment {

    /**
     * Intent extra key for the blog id. initData finishes the screen when the extra is null or
     * empty.
     */
    public static final String BLOG_ID_FLAG = "blog_id_flag";
    /**
     * Blank spacer row that initDataList always puts at index 0 of the models.
     */
    protected View holdSpaceHeadView;
    protected RecyclerView mRecyclerView;
    /**
     * Footer row. The same instance is stored in the adapter's models and wrapped by the
     * LOADER_VIEW holder. Its status (NORMAL, LOADING, RELOAD, COMPLETE, EMPTY) decides what
     * binding it does.
     */
    protected LoaderView mListLoadMoreView;
    protected TopicAdapter mTopicAdapter;
    protected LinearLayoutManager mLinearLayoutManager;
    protected String mBlogId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        initData();
        return inflater.inflate(R.layout.blog_security_list_fragment_layout, null);
    }

    private void initData() {
        mBlogId = getIntent().getStringExtra(BLOG_ID_FLAG);
        if (TextUtils.isEmpty(mBlogId)) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mListLoadMoreView = new LoaderView(getBaseActivity());
        mListLoadMoreView.setStatus(LoaderView.Status.NORMAL);
        mListLoadMoreView.setBackgroundColor(Color.TRANSPARENT);

        holdSpaceHeadView = new View(getActivity());
        // The spacer's height is 8dp converted to pixels for this device.
        holdSpaceHeadView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(getActivity(), 8)));
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_topic_list);
        mRecyclerView.setLayoutManager(mLinearLayoutManager = new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.setAdapter(mTopicAdapter = new TopicAdapter());

        final Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        // Paints a full-width white rectangle under each divider so the inset gap on the left is
        // not see-through. When the footer is in the list, the last row gets a line from x=0.
        // Otherwise rows after position 1 get the inset line, and positions 0 and 1 get only the
        // white fill.
        mRecyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(mTopicAdapter, 10) {
            @Override
            protected void drawLine(Canvas c, int left, int top, int right, int bottom, Paint paint, int position) {
                c.drawRect(0, top, right, bottom, whitePaint);
                if (mTopicAdapter.getModels().contains(mListLoadMoreView) && position == mTopicAdapter.getItemCount() - 1) {
                    super.drawLine(c, 0, top, right, bottom, paint, position);
                } else if (position > 1) {
                    super.drawLine(c, left, top, right, bottom, paint, position);
                }
            }
        });
        // Starts the page-one request as soon as the list and footer exist.
        mTopPagingLoader.loadFirstPage();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    protected void onErrorViewOnClick() {
        // Swaps the error view back to content and shows the refresh spinner before reloading page
        // one.
        showContentView();
        showRefreshAuto();
        mTopPagingLoader.loadFirstPage();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Jumps to the top so the reloaded first page is seen from its start.
        mLinearLayoutManager.scrollToPosition(0);
        mTopPagingLoader.loadFirstPage();
    }

    protected TopPagingLoader mTopPagingLoader = new TopPagingLoader() {
        @Override
        protected void onLoadFirstPage() {
            // mStartNum is the 1-based page number that createObservable sends, so resetting it to
            // 1 restarts paging.
            this.mStartNum = 1;
            mListLoadMoreView.setStatus(LoaderView.Status.LOADING);
        }

        @Override
        protected void onLoadNextPage() {
            mListLoadMoreView.setStatus(LoaderView.Status.LOADING);
        }

        @Override
        protected void onStart() {
            mListLoadMoreView.setStatus(LoaderView.Status.LOADING);
            loadOnStart();
        }

        @Override
        protected void onNext(final DataResult2<Object> dataResult, final int startNum) {
            showContentView();
            setSwipeRefreshRefreshing(false);
            // A successful page-one reply with null data or an empty list resets the rows to
            // spacer plus footer and shows the EMPTY status. It never reaches the parsing loop.
            if (dataResult != null && dataResult.isSuccess() && startNum == 1 && (dataResult.getData() == null || (dataResult.getData() instanceof List && ((List) dataResult.getData()).size() <= 0))) {
                BlogSecuritiesFragment.this.mTopicAdapter.initDataList();
                BlogSecuritiesFragment.this.showStatusView(LoaderView.Status.EMPTY);
                loadOnNext(startNum);
            } else {
                // A null result counts as a failure.
                boolean success = dataResult == null ? false : dataResult.isSuccess();

                if (!success) {
                    // On failure the footer shows RELOAD with a retry message. When the footer is
                    // next bound, onBindViewHolder gives it a click listener that calls
                    // loadNextPage.
                    BlogSecuritiesFragment.this.mListLoadMoreView.setStatus(LoaderView.Status.RELOAD, getString2(R.string.load_failed_please_click_retry));
                    loadOnNext(startNum);
                } else {
                    if (startNum == 1) {
                        // Page one clears earlier rows first, so a refresh replaces the list
                        // rather than appending to it.
                        mTopicAdapter.initDataList();
                    }
                    List<Object> blogModels = new ArrayList<>();
                    // The data is read as a list of maps. Each map becomes a JSONObject and is
                    // parsed by Gson into a BlogAccountModel. Maps that throw are printed and
                    // skipped, and models already in the adapter (by equals) are dropped.
                    List<Map> results = (List<Map>) dataResult.getData();
                    for (Map result : results) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            BlogAccountModel newsModel = GsonFactory.getGson().fromJson(jsonObject.toString(), BlogAccountModel.class);
                            if (!mTopicAdapter.getModels().contains(newsModel)) {
                                blogModels.add(newsModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        mListLoadMoreView.setVisibility(View.INVISIBLE);
                        // If page one leaves no new models after filtering, the footer shows EMPTY
                        // and mStartNum is set to 0.
                        if (startNum == 1 && blogModels.size() <= 0) {
                            mTopicAdapter.initDataList();
                            mListLoadMoreView.setVisibility(View.VISIBLE);
                            mListLoadMoreView.setStatus(LoaderView.Status.EMPTY);

                            mTopicAdapter.notifyDataSetChanged();
                            this.mStartNum = 0;
                        } else {
                            // Fewer raw results than mPageSize marks the last page. For example,
                            // with mPageSize 20, a reply of 7 maps gives COMPLETE, while 20 maps
                            // gives NORMAL, so the next footer bind fetches more. The count uses
                            // results.size() before de-duplication or parse failures.
                            if (startNum == 1 && this.mPageSize > results.size()) {
                                mListLoadMoreView.setVisibility(View.VISIBLE);
                                mListLoadMoreView.setStatus(LoaderView.Status.COMPLETE);
                            } else if (this.mPageSize > results.size()) {
                                mListLoadMoreView.setStatus(LoaderView.Status.COMPLETE);
                            } else {
                                mListLoadMoreView.setStatus(LoaderView.Status.NORMAL);
                            }
                            mTopicAdapter.updateDataList(blogModels);
                            // The next request asks for the following page; after loading page 1,
                            // mStartNum becomes 2.
                            this.mStartNum = startNum + 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadOnNext(startNum);
                }
            }
        }

        @Override
        protected void onError(Throwable e) {
            setSwipeRefreshRefreshing(false);
            // Only when the footer is the sole model does it switch to a visible RELOAD row here.
            // loadOnError then applies its own status view in every case.
            if (BlogSecuritiesFragment.this.mTopicAdapter.getModels().contains(mListLoadMoreView) && BlogSecuritiesFragment.this.mTopicAdapter.getModels().size() <= 1) {
                mListLoadMoreView.setStatus(LoaderView.Status.RELOAD);
                mListLoadMoreView.setVisibility(View.VISIBLE);
                mTopicAdapter.notifyDataSetChanged();
            }

            if (!(e instanceof HttpException) && !(e instanceof TimeoutException)) {
                boolean isCustomException = e instanceof CustomException;
            }

            loadOnError(e);
        }

        @Override
        protected void onCompleted() {
            setSwipeRefreshRefreshing(false);
        }

        @Override
        protected Observable createObservable() {
            // The page number and page size are sent as strings.
            return BlogServiceV1.Instance.getBlogSecurities(mBlogId, "" + mStartNum, mPageSize + "");
        }

    };

    /**
     * Hook run when a request starts. It does nothing here.
     */
    protected void loadOnStart() {

    }

    /**
     * Default error handling shows the fragment-level RELOAD status view.
     */
    protected void loadOnError(Throwable e) {
        showStatusView(LoaderView.Status.RELOAD);

    }

    /**
     * Hook called at the end of every onNext branch with the page number that was requested. It
     * does nothing here.
     */
    protected void loadOnNext(int startNum) {

    }


    /**
     * Row holder for one account: avatar and name. The publish-time view is always hidden.
     */
    private class BlogSecurityViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private TextView nameView;
        private TextView publishTimeView;

        public BlogSecurityViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        public BlogSecurityViewHolder(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.blog_forward_praise_list_item, null));
            initViews();
        }

        private void initViews() {
            this.photoView = (ImageView) itemView.findViewById(R.id.photo_view);
            this.nameView = (TextView) itemView.findViewById(R.id.user_name_view);
            this.publishTimeView = (TextView) itemView.findViewById(R.id.publish_time_view);
            this.publishTimeView.setVisibility(View.GONE);
            nameView.setText("");
            publishTimeView.setText("");
        }

        /**
         * Clears the old bitmap first because holders are recycled. Account types 1, 2 and 3 load
         * avatars through the contact API with kinds 1, 2 and 4. Type 4 shows a fixed drawable,
         * and any other type leaves the image empty. Clicking a row opens the user, group or
         * organization card for types 1, 2 and 3; other types do nothing.
         */
        public void setModel(final BlogAccountModel model) {

            nameView.setText(model.getAccountName());
            photoView.setImageBitmap(null);
            if (model.getAccountType() == 1) {
                ModuleApiManager.getContactApi().setAvatar(photoView, 1, model.getAccountId(), model.getAccountName());
            } else if (model.getAccountType() == 2) {
                ModuleApiManager.getContactApi().setAvatar(photoView, 2, model.getAccountId(), model.getAccountName());
            } else if (model.getAccountType() == 3) {
                ModuleApiManager.getContactApi().setAvatar(photoView, 4, model.getAccountId(), model.getAccountName());
            } else if (model.getAccountType() == 4) {
                photoView.setImageResource(R.drawable.blog_visual_range_label);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.getAccountType() == 1) {
                        ModuleApiManager.getContactApi().startContactUserCardActivity(getBaseActivity(), model.getAccountId());
                    } else if (model.getAccountType() == 2) {
                        ModuleApiManager.getContactApi().startContactGroupCardActivity(getBaseActivity(), model.getAccountId());
                    } else if (model.getAccountType() == 3) {
                        ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getBaseActivity(), model.getAccountId());
                    } else if (model.getAccountType() == 4) {

                    }
                }
            });
        }
    }

    public class TopicAdapter extends RecyclerView.Adapter {

        /**
         * View type codes. getItemViewType returns -1 for unknown objects, and
         * onCreateViewHolder's final branch then gives them the spacer view.
         */
        private final static int LOADER_VIEW = 0;
        private final static int HOLD_SPACE_HEAD_VIEW = 1;
        private final static int TOPIC_VIEW_HOLDER_VIEW = 2;
        /**
         * Positions in this list are adapter positions, because the spacer and footer are stored
         * in it too.
         */
        private List<Object> models = new LinkedList<Object>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == LOADER_VIEW) {
                // Wraps the single shared footer view instead of inflating a new one.
                return new RecyclerView.ViewHolder(mListLoadMoreView) {
                };
            } else if (viewType == TOPIC_VIEW_HOLDER_VIEW) {
                return new BlogSecurityViewHolder(getBaseActivity());
            } else {
                return new RecyclerView.ViewHolder(holdSpaceHeadView) {
                };
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == LOADER_VIEW) {
                // Binding the footer is the paging trigger. GONE or EMPTY does nothing. NORMAL
                // checks visibility and then loads the next page. RELOAD arms a click-to-retry
                // listener. Any other status only rechecks visibility.
                if (BlogSecuritiesFragment.this.mListLoadMoreView.getVisibility() == View.GONE) {
                    return;
                }
                if (BlogSecuritiesFragment.this.mListLoadMoreView.getStatus() != LoaderView.Status.EMPTY) {
                    if (BlogSecuritiesFragment.this.mListLoadMoreView.getStatus() == LoaderView.Status.NORMAL && BlogSecuritiesFragment.this.mTopPagingLoader != null) {
                        mTopicAdapter.notifyDataSetChangedFirst();
                        BlogSecuritiesFragment.this.mTopPagingLoader.loadNextPage();
                    } else if (BlogSecuritiesFragment.this.mListLoadMoreView.getStatus() == LoaderView.Status.RELOAD) {
                        BlogSecuritiesFragment.this.mListLoadMoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BlogSecuritiesFragment.this.mTopPagingLoader.loadNextPage();
                            }
                        });
                    } else if (BlogSecuritiesFragment.this.mListLoadMoreView.getStatus() != LoaderView.Status.NORMAL) {
                        mTopicAdapter.notifyDataSetChangedFirst();
                    }
                }

            } else if (type == HOLD_SPACE_HEAD_VIEW) {

            } else if (type == TOPIC_VIEW_HOLDER_VIEW) {
                // Because the spacer and footer occupy positions too, the position indexes models
                // directly without an offset.
                BlogAccountModel model = (BlogAccountModel) models.get(position);
                BlogSecurityViewHolder blogViewHolder = (BlogSecurityViewHolder) holder;
                blogViewHolder.setModel(model);
            }

            // Rows inflated with a null parent have no layout params, so they get match-parent
            // width and wrap-content height here.
            if (holder.itemView != null && holder.itemView.getLayoutParams() == null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.setLayoutParams(params);
            }
        }

        public List<Object> getModels() {
            return models;
        }

        /**
         * Replaces the list reference itself; the adapter is not notified.
         */
        public void setModels(List<Object> models) {
            this.models = models;
        }

        /**
         * Appends only models not already present by equals. If the list is null, the given list
         * is adopted as is. The adapter is notified after either path.
         */
        public void addModels(List<Object> newsModelList) {
            if (this.models == null) {
                this.models = newsModelList;
            } else {
                for (Object model : newsModelList) {
                    if (!this.models.contains(model)) {
                        this.models.add(model);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return models == null ? 0 : models.size();
        }

        /**
         * The spacer and footer are matched by identity, and accounts by type.
         */
        public int getItemViewType(int position) {
            Object object = models.get(position);
            if (object == holdSpaceHeadView) {
                return HOLD_SPACE_HEAD_VIEW;
            }
            if (object == mListLoadMoreView) {
                return LOADER_VIEW;
            }
            if (object instanceof BlogAccountModel) {
                return TOPIC_VIEW_HOLDER_VIEW;
            }
            return -1;
        }

        /**
         * Resets the rows to [spacer, footer] with the footer NORMAL but invisible. It does not
         * notify the adapter; callers do that.
         */
        public void initDataList() {
            models.clear();
            models.add(holdSpaceHeadView);
            mListLoadMoreView.setStatus(LoaderView.Status.NORMAL);
            mListLoadMoreView.setVisibility(View.INVISIBLE);
            models.add(mListLoadMoreView);
        }

        /**
         * Inserts new models just before the footer so it stays last. Example: [spacer, A, footer]
         * plus [B, C] inserts at index 2, giving [spacer, A, B, C, footer].
         */
        public void updateDataList(List<Object> newModels) {
            if (models.isEmpty()) {
                initDataList();
            }
            if (models.contains(mListLoadMoreView)) {
                models.addAll(models.indexOf(mListLoadMoreView), newModels);
            } else {
                models.addAll(newModels);
            }
            mTopicAdapter.notifyDataSetChanged();
        }

        /**
         * When the first visible row is position 0 and its top is not scrolled above the list, the
         * footer is hidden and set to EMPTY, so later binds stop loading pages. Otherwise the
         * footer is made visible. Lists holding no models return early.
         */
        public void notifyDataSetChangedFirst() {
            if (models.size() < 1) {
                return;
            }
            int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
            if (firstVisibleItemPosition == 0 && mLinearLayoutManager.getChildAt(0).getTop() >= 0 && lastVisibleItemPosition <= models.size()) {
                mListLoadMoreView.setVisibility(View.INVISIBLE);
                mListLoadMoreView.setStatus(LoaderView.Status.EMPTY);
            } else {
                if (mListLoadMoreView.getVisibility() != View.VISIBLE)
                    mListLoadMoreView.setVisibility(View.VISIBLE);
            }
        }
    }

}
