package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Who forwarded (show_type_flat 1) or praised (2) a blog, or a comment when
 * blog_or_comment_type_flat says so; a tap opens the account's card.
 */
public class BlogForwardPraiseListFragment extends CMBaseFragment {
    public static final int TYPE_FORWARD = 1;
    public static final int TYPE_PRAISE = 2;

    protected final List<BlogAccountModel> accounts = new ArrayList<>();
    protected ListView listView;
    protected BaseAdapter adapter;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blog_forward_praise_list_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        int type = getIntent().getIntExtra("show_type_flat", TYPE_PRAISE);
        headBarTitleView.setText(UITools.getLocaleTextResource(type == TYPE_FORWARD ? R.string.forward : R.string.praise)
                + " " + getIntent().getIntExtra("show_number_flat", 0));
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return accounts.size();
            }

            @Override
            public Object getItem(int position) {
                return accounts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_forward_praise_list_item, parent, false);
                BlogAccountModel account = accounts.get(position);
                ((TextView) view.findViewById(R.id.user_name_view)).setText(account.getAccountName());
                view.findViewById(R.id.publish_time_view).setVisibility(View.GONE);
                ModuleApiManager.getContactApi().setAvatar((ImageView) view.findViewById(R.id.photo_view), 1, account.getAccountId(), account.getAccountName());
                return view;
            }
        });
        load(type);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        listView.setOnItemClickListener((parent, view, position, id) ->
                BlogHelper.onClickBlogNameOrIcon(getActivity(), 0, accounts.get(position).getAccountId()));
    }

    protected void load(int type) {
        String id = getIntent().getStringExtra("blogId");
        boolean comment = getIntent().getIntExtra("blog_or_comment_type_flat", 0) != 0;
        int limit = Math.max(20, getIntent().getIntExtra("show_number_flat", 0));
        BlogServiceV1.IBlogService service = BlogServiceV1.Instance;
        Observable<Object> call = type == TYPE_FORWARD
                ? (comment ? service.getCommentForwardList(id, limit, null) : service.getForwardList(id, limit, null))
                : (comment ? service.getCommentPraiseList(id, limit, null) : service.getPraiseList(id, limit, null));
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            Gson gson = new Gson();
            JsonObject json = gson.toJsonTree(result).getAsJsonObject();
            accounts.clear();
            if (json.has("data") && json.get("data").isJsonArray())
                for (JsonElement e : json.getAsJsonArray("data"))
                    accounts.add(gson.fromJson(e, BlogAccountModel.class));
            adapter.notifyDataSetChanged();
        }, Throwable::printStackTrace);
    }
}
