package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.quaviro.link.business.MicroblogBusiness;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * A blog account's card (extra model, or id and account_type): its name, following it or not,
 * and its blogs.
 */
public class BlogCardFragment extends CMBaseFragment {
    protected BlogAccountModel account;
    protected TextView attentionView;
    protected BlogListFragment listFragment;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        account = (BlogAccountModel) getIntent().getSerializableExtra("model");
        if (account == null) {
            account = new BlogAccountModel();
            account.setAccountId(getIntent().getStringExtra("id"));
            account.setAccountType(getIntent().getIntExtra("account_type", BlogAccountModel.ACCOUNT_TYPE_PRIVATE));
        }
        return inflater.inflate(R.layout.blog_card_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (account.getAccountName() != null) headBarTitleView.setText(account.getAccountName());
        attentionView = (TextView) findViewById(R.id.attention_view);
        showAttention();
        listFragment = new BlogListFragment();
        listFragment.setDisplayType(MicroblogBusiness.DisplayTypeV1.MY);
        listFragment.setOnBlogListFragmentListener(new BlogListFragment.OnBlogListFragmentListener() {
            @Override
            public String whosList() {
                return account.getAccountId();
            }

            @Override
            public void initParams(Map<String, Object> params) {
                params.put("accountId", account.getAccountId());
            }
        });
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.list_layout, listFragment);
        ft.commitAllowingStateLoss();
        rootView.post(() -> listFragment.loadData());
    }

    protected void showAttention() {
        attentionView.setText(account.getIsFollow() == 1 ? R.string.cancel_attention : R.string.add_attention);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(v -> finish());
        attentionView.setOnClickListener(v -> {
            final boolean follow = account.getIsFollow() != 1;
            Observable.fromCallable(() -> follow ? BlogHelper.attention(account.getAccountId(), account.getAccountType())
                            : BlogHelper.cancelAttention(account.getAccountId(), account.getAccountType()))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(done -> {
                        if (done) account.setIsFollow(follow ? 1 : 0);
                        showAttention();
                    }, Throwable::printStackTrace);
        });
    }
}
