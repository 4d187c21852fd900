package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.UnityCollectionBlogViewHolder;
import com.quaviro.sled.view.UnityCollectionCombineViewHolder;
import com.quaviro.sled.view.UnityCollectionDiskViewHolder;
import com.quaviro.sled.view.UnityCollectionFileViewHolder;
import com.quaviro.sled.view.UnityCollectionHrefViewHolder;
import com.quaviro.sled.view.UnityCollectionImageViewHolder;
import com.quaviro.sled.view.UnityCollectionLocationViewHolder;
import com.quaviro.sled.view.UnityCollectionMixViewHolder;
import com.quaviro.sled.view.UnityCollectionTextViewHolder;
import com.quaviro.sled.view.UnityCollectionVideoViewHolder;
import com.quaviro.sled.view.UnityCollectionVoiceViewHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * My favourites: the collected items of the user (v1/favorites), newest first, paged by the
 * server's cursor and searchable by keyword. Each content type has its own row holder; a tap on
 * a text-like row opens UnityCollectionDetailFragment, whose delete result removes the item, as
 * does the rows' own delete menu.
 */
public class UnityCollectionFragment extends CMBaseFragment {
    /** A row of the list; the holders of com.quaviro.sled.view implement it. */
    public interface IUnityCollectionViewHolder {
        View getView();

        void setModel(UnityCollectionModel model);

        UnityCollectionModel getModel();

        void setOnDeleteMenuClickListener(Method.Action listener);

        void setOnClickListener(View.OnClickListener listener);

        void setOnLongClickListener(View.OnLongClickListener listener);
    }

    protected static final int PAGE_SIZE = 20;

    protected RecyclerView recyclerView;
    protected LoaderView loaderView;
    protected SearchBarView searchBarView;
    protected RecyclerView.Adapter adapter;
    protected List<UnityCollectionModel> dataList = new ArrayList<>();
    protected Long cursor;
    protected boolean hasMore = true;
    protected boolean loading;
    protected String keyword;
    protected Disposable disposable;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unity_collection_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (TextUtils.isEmpty(headBarTitleView.getText()))
            headBarTitleView.setText(R.string.blog_menu_favorite);
        loaderView = findViewById(R.id.loader_view);
        searchBarView = findViewById(R.id.search_bar_view);
        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new CollectionAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= dataList.size() - 1)
                    loadData(false);
            }
        });
        loadData(true);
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
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaderView.getStatus() == LoaderView.Status.RELOAD)
                    loadData(true);
            }
        });
        searchBarView.setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String word) {
                keyword = TextUtils.isEmpty(word) ? null : word.trim();
                loadData(true);
                return true;
            }
        });
    }

    /** Loads the first page again (reset) or the page after the cursor. */
    protected void loadData(final boolean reset) {
        if (reset) {
            if (disposable != null && !disposable.isDisposed())
                disposable.dispose();
            cursor = null;
            hasMore = true;
            loading = false;
        }
        if (loading || !hasMore)
            return;
        loading = true;
        if (reset && dataList.isEmpty())
            showLoader(LoaderView.Status.LOADING, null);
        UamApiService.queryUnityCollectionList(cursor, PAGE_SIZE, null, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult2<List<UnityCollectionModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(DataResult2<List<UnityCollectionModel>> result) {
                        loading = false;
                        if (!result.isSuccess()) {
                            showLoader(LoaderView.Status.RELOAD, result.getMessage());
                            return;
                        }
                        List<UnityCollectionModel> page = result.getData() == null ? new ArrayList<UnityCollectionModel>() : result.getData();
                        if (reset)
                            dataList.clear();
                        dataList.addAll(page);
                        hasMore = page.size() >= PAGE_SIZE && !TextUtils.isEmpty(result.getCursor());
                        if (!TextUtils.isEmpty(result.getCursor()))
                            cursor = Long.valueOf(result.getCursor());
                        adapter.notifyDataSetChanged();
                        if (dataList.isEmpty())
                            showLoader(LoaderView.Status.EMPTY, getString2(R.string.no_related_content));
                        else
                            showLoader(null, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        if (dataList.isEmpty())
                            showLoader(LoaderView.Status.RELOAD, CustomException.formatMessage(e, getString2(R.string.load_failed_please_click_retry)));
                        else
                            BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString2(R.string.load_failed_please_click_retry)), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /** A null status shows the list. */
    protected void showLoader(LoaderView.Status status, String text) {
        recyclerView.setVisibility(status == null ? View.VISIBLE : View.GONE);
        loaderView.setVisibility(status == null ? View.GONE : View.VISIBLE);
        if (status != null)
            loaderView.setStatus(status, text);
    }

    /** Deletes the item on the server, then takes it out of the list. */
    protected void deleteItem(final UnityCollectionModel model) {
        UamApiService.deleteUnityCollection(model.getItemId(), new EmptyNextAction<DataResult2<Object>>() {
            @Override
            public void accept(final DataResult2<Object> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!result.isSuccess()) {
                            BaseApplication.Instance.postToast(result.getMessage(), Toast.LENGTH_SHORT);
                            return;
                        }
                        dataList.remove(model);
                        adapter.notifyDataSetChanged();
                        if (dataList.isEmpty())
                            showLoader(LoaderView.Status.EMPTY, getString2(R.string.no_related_content));
                    }
                });
            }
        }, new EmptyThrowableAction<Throwable>() {
            @Override
            public void accept(Throwable e) {
                BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString2(R.string.delete_fail)), Toast.LENGTH_SHORT);
            }
        });
    }

    /** Opens the detail screen of a text-like item; its delete result deletes the item. */
    protected void openDetail(final UnityCollectionModel model) {
        Intent intent = NormalFragmentActivity.makeIntent(getContext(), UnityCollectionDetailFragment.class);
        intent.putExtra("model", model);
        startActivityForResult(intent, new BaseActivity.ActivityResultActionStatic(getBaseActivity()) {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if (resultCode != null && resultCode == UnityCollectionDetailFragment.RESULT_CODE_DELETE)
                    deleteItem(model);
            }
        });
    }

    protected static IUnityCollectionViewHolder createViewHolder(Context context, int contentType) {
        switch (contentType) {
            case UnityCollectionModel.CONTENT_TYPE_VOICE:
                return new UnityCollectionVoiceViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_IMAGE:
                return new UnityCollectionImageViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_VIDEO:
                return new UnityCollectionVideoViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_HREF:
                return new UnityCollectionHrefViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_FILE:
                return new UnityCollectionFileViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_DISK:
                return new UnityCollectionDiskViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_BLOG:
                return new UnityCollectionBlogViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_MIX:
                return new UnityCollectionMixViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_LOCATION:
                return new UnityCollectionLocationViewHolder(context);
            case UnityCollectionModel.CONTENT_TYPE_COMBINE:
                return new UnityCollectionCombineViewHolder(context);
            default:
                return new UnityCollectionTextViewHolder(context);
        }
    }

    protected class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).getContentType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            IUnityCollectionViewHolder holder = UnityCollectionFragment.createViewHolder(parent.getContext(), viewType);
            View view = holder.getView();
            if (view.getLayoutParams() == null)
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return (RecyclerView.ViewHolder) holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final IUnityCollectionViewHolder holder = (IUnityCollectionViewHolder) viewHolder;
            final UnityCollectionModel model = dataList.get(position);
            holder.setModel(model);
            holder.setOnDeleteMenuClickListener(new Method.Action() {
                @Override
                public void invoke() {
                    deleteItem(holder.getModel());
                }
            });
            // Text rows have no tap of their own: they open the detail screen (a location row's
            // place opens its map).
            int type = model.getContentType();
            if (type == UnityCollectionModel.CONTENT_TYPE_TEXT || type == UnityCollectionModel.CONTENT_TYPE_COMMON_1) {
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(holder.getModel());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
